package com.pelvenia.color.paint.creationphoto.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.db.dao.ContentDao;
import app.db.dao.ResourceDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Written by hand in the form Room 2.4.2's compiler generates, since no annotation processor runs
 * in this build. Room.databaseBuilder finds it by the name AppDatabase_Impl. The tables follow the
 * entities: Kotlin non-null fields are NOT NULL columns, @ColumnInfo(index = true) gives an
 * index_Table_column index, and @Embedded fields are flattened under their prefix after the
 * entity's own columns, in the order ResourceDao binds them.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  private volatile ContentDao _contentDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BeanCategory` (`id` TEXT NOT NULL, `deleted` INTEGER NOT NULL, `sequence` INTEGER NOT NULL, `defaultText` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BeanItem` (`id` TEXT NOT NULL, `deleted` INTEGER NOT NULL, `defaultText` TEXT NOT NULL, `packageId` TEXT NOT NULL, `status` TEXT, `includeCountry` TEXT, `excludeCountry` TEXT, `sequence` INTEGER NOT NULL, `categoryIds` TEXT, `packagedes` TEXT, `categoryNames` TEXT, `package_resource_id` TEXT NOT NULL, `package_resource_resource` TEXT NOT NULL, `package_resource_thumbnail` TEXT NOT NULL, `package_resource_otherResource` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_BeanItem_packageId` ON `BeanItem` (`packageId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_BeanItem_categoryIds` ON `BeanItem` (`categoryIds`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ResourceContent` (`id` TEXT NOT NULL, `businessPackageId` TEXT NOT NULL, `deleted` INTEGER NOT NULL, `sequence` INTEGER NOT NULL, `contentId` TEXT NOT NULL, `content_resource_id` TEXT NOT NULL, `content_resource_code` TEXT NOT NULL, `content_resource_resource` TEXT NOT NULL, `content_resource_thumbnail` TEXT NOT NULL, `content_resource_otherResource` TEXT NOT NULL, `content_resource_background` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_ResourceContent_businessPackageId` ON `ResourceContent` (`businessPackageId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_ResourceContent_contentId` ON `ResourceContent` (`contentId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e8701733bdfdde15b24f05d7d265e72f')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `BeanCategory`");
        _db.execSQL("DROP TABLE IF EXISTS `BeanItem`");
        _db.execSQL("DROP TABLE IF EXISTS `ResourceContent`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsBeanCategory = new HashMap<String, TableInfo.Column>(4);
        _columnsBeanCategory.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeanCategory.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeanCategory.put("sequence", new TableInfo.Column("sequence", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeanCategory.put("defaultText", new TableInfo.Column("defaultText", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBeanCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBeanCategory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBeanCategory = new TableInfo("BeanCategory", _columnsBeanCategory, _foreignKeysBeanCategory, _indicesBeanCategory);
        final TableInfo _existingBeanCategory = TableInfo.read(_db, "BeanCategory");
        if (! _infoBeanCategory.equals(_existingBeanCategory)) {
          return new RoomOpenHelper.ValidationResult(false, "BeanCategory(com.pelvenia.color.paint.creationphoto.db.bean.BeanCategory).\n"
                  + " Expected:\n" + _infoBeanCategory + "\n"
                  + " Found:\n" + _existingBeanCategory);
        }
        final HashMap<String, TableInfo.Column> _columnsBeanItem = new HashMap<String, TableInfo.Column>(15);
        _columnsBeanItem.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeanItem.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeanItem.put("defaultText", new TableInfo.Column("defaultText", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeanItem.put("packageId", new TableInfo.Column("packageId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeanItem.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeanItem.put("includeCountry", new TableInfo.Column("includeCountry", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeanItem.put("excludeCountry", new TableInfo.Column("excludeCountry", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeanItem.put("sequence", new TableInfo.Column("sequence", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeanItem.put("categoryIds", new TableInfo.Column("categoryIds", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeanItem.put("packagedes", new TableInfo.Column("packagedes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeanItem.put("categoryNames", new TableInfo.Column("categoryNames", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeanItem.put("package_resource_id", new TableInfo.Column("package_resource_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeanItem.put("package_resource_resource", new TableInfo.Column("package_resource_resource", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeanItem.put("package_resource_thumbnail", new TableInfo.Column("package_resource_thumbnail", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeanItem.put("package_resource_otherResource", new TableInfo.Column("package_resource_otherResource", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBeanItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBeanItem = new HashSet<TableInfo.Index>(2);
        _indicesBeanItem.add(new TableInfo.Index("index_BeanItem_packageId", false, Arrays.asList("packageId"), Arrays.asList("ASC")));
        _indicesBeanItem.add(new TableInfo.Index("index_BeanItem_categoryIds", false, Arrays.asList("categoryIds"), Arrays.asList("ASC")));
        final TableInfo _infoBeanItem = new TableInfo("BeanItem", _columnsBeanItem, _foreignKeysBeanItem, _indicesBeanItem);
        final TableInfo _existingBeanItem = TableInfo.read(_db, "BeanItem");
        if (! _infoBeanItem.equals(_existingBeanItem)) {
          return new RoomOpenHelper.ValidationResult(false, "BeanItem(com.pelvenia.color.paint.creationphoto.db.bean.BeanItem).\n"
                  + " Expected:\n" + _infoBeanItem + "\n"
                  + " Found:\n" + _existingBeanItem);
        }
        final HashMap<String, TableInfo.Column> _columnsResourceContent = new HashMap<String, TableInfo.Column>(11);
        _columnsResourceContent.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResourceContent.put("businessPackageId", new TableInfo.Column("businessPackageId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResourceContent.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResourceContent.put("sequence", new TableInfo.Column("sequence", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResourceContent.put("contentId", new TableInfo.Column("contentId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResourceContent.put("content_resource_id", new TableInfo.Column("content_resource_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResourceContent.put("content_resource_code", new TableInfo.Column("content_resource_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResourceContent.put("content_resource_resource", new TableInfo.Column("content_resource_resource", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResourceContent.put("content_resource_thumbnail", new TableInfo.Column("content_resource_thumbnail", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResourceContent.put("content_resource_otherResource", new TableInfo.Column("content_resource_otherResource", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResourceContent.put("content_resource_background", new TableInfo.Column("content_resource_background", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysResourceContent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesResourceContent = new HashSet<TableInfo.Index>(2);
        _indicesResourceContent.add(new TableInfo.Index("index_ResourceContent_businessPackageId", false, Arrays.asList("businessPackageId"), Arrays.asList("ASC")));
        _indicesResourceContent.add(new TableInfo.Index("index_ResourceContent_contentId", false, Arrays.asList("contentId"), Arrays.asList("ASC")));
        final TableInfo _infoResourceContent = new TableInfo("ResourceContent", _columnsResourceContent, _foreignKeysResourceContent, _indicesResourceContent);
        final TableInfo _existingResourceContent = TableInfo.read(_db, "ResourceContent");
        if (! _infoResourceContent.equals(_existingResourceContent)) {
          return new RoomOpenHelper.ValidationResult(false, "ResourceContent(com.pelvenia.color.paint.creationphoto.db.bean.ResourceContent).\n"
                  + " Expected:\n" + _infoResourceContent + "\n"
                  + " Found:\n" + _existingResourceContent);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "e8701733bdfdde15b24f05d7d265e72f", "a103bbae35626220176e881ea6d28c8d");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "BeanCategory","BeanItem","ResourceContent");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `BeanCategory`");
      _db.execSQL("DELETE FROM `BeanItem`");
      _db.execSQL("DELETE FROM `ResourceContent`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ContentDao.class, ResourceDao.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public ContentDao getResourceDao() {
    if (_contentDao != null) {
      return _contentDao;
    } else {
      synchronized(this) {
        if(_contentDao == null) {
          _contentDao = new ResourceDao(this);
        }
        return _contentDao;
      }
    }
  }
}
