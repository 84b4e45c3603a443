// Build step run by the pom: Android's data binding layout step, which writes target/res for aapt,
// the layout info and CapeSkinBinding (into args[0]).
import android.databinding.tool.BaseDataBinder;
import android.databinding.tool.LayoutXmlProcessor;
import android.databinding.tool.store.LayoutInfoInput;
import android.databinding.tool.writer.JavaFileWriter;
import java.io.File;
import java.util.List;

/**
 * Turns a dotted class name into a path under args[0] through the inherited File overload, so
 * a.b.C goes to args[0]/a/b/C.java.
 */
class DataBinding {
    public static void main(String[] args) throws Exception {
        String pkg = "lanberia.young.goings";
        File info = new File("target/db/info").getAbsoluteFile(), log = new File("target/db/log").getAbsoluteFile();
        log.mkdirs();
        JavaFileWriter writer = new JavaFileWriter() {
            public void writeToFile(String name, String text) {
                writeToFile(new File(args[0], name.replace('.', '/') + ".java"), text);
            }

            // Does nothing, so no file written earlier is ever removed.
            public void deleteFile(String name) {
            }
        };
        LayoutXmlProcessor processor = new LayoutXmlProcessor(pkg, writer, file -> file, true);
        // A non-incremental pass over src/main/res that writes the processed layouts to
        // target/res; it must run before writeLayoutInfoFiles, which writes what this pass
        // collected.
        processor.processResources(new LayoutXmlProcessor.ResourceInput(false,
                new File("src/main/res").getAbsoluteFile(), new File("target/res").getAbsoluteFile()), false, true);
        processor.writeLayoutInfoFiles(info);
        // The info directory is listed only after it has been written, since listFiles returns
        // null for a missing directory; the name lookup answers pkg for every request.
        new BaseDataBinder(new LayoutInfoInput(new LayoutInfoInput.Args(List.of(info.listFiles()), List.of(), info,
                List.of(), new File("target/db/artifact").getAbsoluteFile(), log, pkg, false, null, true, false, true)),
                (module, name) -> pkg).generateAll(writer);
    }
}
