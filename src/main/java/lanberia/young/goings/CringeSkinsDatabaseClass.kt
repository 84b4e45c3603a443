/*
 * Room database with one table of NekoSkinNecroData rows, and the DAO that inserts, updates and
 * reads them. getInstance builds cringe.db once and caches it in the companion, so every caller
 * shares one RoomDatabase object and sees the same rows. Queries are allowed on the main thread,
 * so DAO calls run synchronously wherever they are made.
 */
package lanberia.young.goings

import android.content.Context
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.Update
import lanberia.young.goings.binding.NekoSkinNecroData

@Database(entities = [NekoSkinNecroData::class], version = 1, exportSchema = false)
abstract class CringeSkinsDatabaseClass : RoomDatabase() {
    abstract fun cringeDao(): CringeDao

    @Dao
    interface CringeDao {
        // A seeding run that stopped mid-way inserts the same ids again.
        @Insert(onConflict = OnConflictStrategy.IGNORE)
        fun insertCringe(cringeItem: NekoSkinNecroData)

        @Update
        fun updateCringe(cringeItem: NekoSkinNecroData)

        @get:Query("SELECT * FROM NekoSkinNecroData")
        val all: List<NekoSkinNecroData>

        /**
         * SQLite stores the Boolean as 0 or 1, so the bare column works as the WHERE condition.
         */
        @get:Query("SELECT * FROM NekoSkinNecroData WHERE cringeLike")
        val allLiked: List<NekoSkinNecroData>
    }

    companion object {
        private var instance: CringeSkinsDatabaseClass? = null

        // One instance for the whole app; puzzle queries on the main thread.
        @Synchronized
        fun getInstance(context: Context): CringeSkinsDatabaseClass = instance
            ?: Room.databaseBuilder(context.applicationContext, CringeSkinsDatabaseClass::class.java, "cringe.db")
                .allowMainThreadQueries().build().also { instance = it }
    }
}
