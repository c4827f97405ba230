/*
 * Declares the Room database over the category, item and resource-content tables and exposes it as
 * a process-wide singleton. The instance is built only on the first getInstance call, using ZApp's
 * application context and the "creation-photo.db" file.
 */
package com.pelvenia.color.paint.creationphoto.db

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.pelvenia.color.paint.creationphoto.ZApp
import com.pelvenia.color.paint.creationphoto.db.bean.BeanCategory
import com.pelvenia.color.paint.creationphoto.db.bean.BeanItem
import com.pelvenia.color.paint.creationphoto.db.bean.ResourceContent

import app.db.dao.ContentDao

@Database(
    entities = [
        BeanCategory::class,
        BeanItem::class,
        ResourceContent::class

    ],
    version = 1, exportSchema = true
)
/**
 * Room generates the implementation; changing any listed entity without raising version and adding
 * a migration makes opening the database fail.
 */
abstract class AppDatabase : RoomDatabase() {

    abstract fun getResourceDao(): ContentDao

    companion object {
        /**
         * Being a () -> AppDatabase function object, it can be handed straight to lazy as the
         * initializer.
         */
        private object DatabaseBuilder : () -> AppDatabase {
            override fun invoke(): AppDatabase {
                return Room.databaseBuilder(
                    ZApp.getInstance(),
                    AppDatabase::class.java,
                    "creation-photo.db"
                ).build()
            }

        }

        /**
         * Default lazy is synchronized, so concurrent first calls build only one database;
         * ZApp.getInstance() must already return the app by then.
         */
        private val databaseLazy = lazy(DatabaseBuilder)
        fun getInstance(): AppDatabase {
            return databaseLazy.value
        }


    }

}
