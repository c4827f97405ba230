/*
 * Stores and reads category, item and content rows in a local SQLite database through Room. The
 * constructor builds three insertion adapters against the shared RoomDatabase, and each one turns
 * an entity into the positional arguments of an INSERT OR REPLACE statement. Each insert method
 * runs its adapter over a whole list inside one transaction dispatched by CoroutinesRoom. Each
 * read method binds its argument into a pooled query, walks the cursor and rebuilds entities,
 * turning groups of flattened columns back into nested snapshot objects. Every data method takes a
 * Continuation and returns either its result or the coroutine suspension marker.
 */
package app.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelvenia.color.paint.creationphoto.db.bean.BeanCategory;
import com.pelvenia.color.paint.creationphoto.db.bean.BeanItem;
import com.pelvenia.color.paint.creationphoto.db.bean.ContentSnapShot;
import com.pelvenia.color.paint.creationphoto.db.bean.ResourceContent;
import com.pelvenia.color.paint.creationphoto.db.bean.ResourcePackageSnapShot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * All fields are final and set once in the constructor, and every data method reads them; nothing
 * reassigns them afterwards.
 */
public final class ResourceDao implements ContentDao {
  /**
   * Database that every query and transaction runs against; the three adapters are bound to this
   * same instance, so inserts and reads see the same tables.
   */
  public final RoomDatabase __db;

  /**
   * Writes BeanCategory rows; the positions in its bind method must match the four columns listed
   * in its SQL.
   */
  public final EntityInsertionAdapter<BeanCategory> __insertionAdapterOfBeanCategory;

  /**
   * Writes BeanItem rows, including the four flattened package snapshot columns.
   */
  public final EntityInsertionAdapter<BeanItem> __insertionAdapterOfBeanItem;

  /**
   * Writes ResourceContent rows, including the six flattened content snapshot columns.
   */
  public final EntityInsertionAdapter<ResourceContent> __insertionAdapterOfResourceContent;

  public ResourceDao(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBeanCategory = new EntityInsertionAdapter<BeanCategory>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a new row that conflicts with an existing one on a primary or unique
        // key replaces the old row instead of raising an error, so inserting the same list twice
        // leaves one copy of each conflicting row.
        return "INSERT OR REPLACE INTO `BeanCategory` (`id`,`deleted`,`sequence`,`defaultText`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, BeanCategory value) {
        // Bind positions are 1-based and follow the column list above: id is 1, deleted 2,
        // sequence 3, defaultText 4. Nullable strings go through bindNull because bindString
        // rejects null.
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getId());
        }
        // deleted and sequence come from int getters, so they are always bound as numbers and
        // never as NULL.
        statement.bindLong(2, value.getDeleted());
        statement.bindLong(3, value.getSequence());
        if (value.getDefaultText() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getDefaultText());
        }
      }
    };
    this.__insertionAdapterOfBeanItem = new EntityInsertionAdapter<BeanItem>(__db) {
      @Override
      public String createQuery() {
        // Fifteen columns: eleven plain fields, then the four package_resource_* columns that hold
        // the ResourcePackageSnapShot flattened into this row.
        return "INSERT OR REPLACE INTO `BeanItem` (`id`,`deleted`,`defaultText`,`packageId`,`status`,`includeCountry`,`excludeCountry`,`sequence`,`categoryIds`,`packagedes`,`categoryNames`,`package_resource_id`,`package_resource_resource`,`package_resource_thumbnail`,`package_resource_otherResource`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, BeanItem value) {
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getId());
        }
        statement.bindLong(2, value.getDeleted());
        if (value.getDefaultText() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getDefaultText());
        }
        if (value.getPackageId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getPackageId());
        }
        if (value.getStatus() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getStatus());
        }
        if (value.getIncludeCountry() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getIncludeCountry());
        }
        if (value.getExcludeCountry() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getExcludeCountry());
        }
        // sequence binds at position 8 because it is the eighth column in the SQL, between
        // excludeCountry and categoryIds.
        statement.bindLong(8, value.getSequence());
        if (value.getCategoryIds() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getCategoryIds());
        }
        if (value.getPackagedes() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.getPackagedes());
        }
        if (value.getCategoryNames() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.getCategoryNames());
        }
        // The snapshot is flattened into positions 12 to 15; when it is null, all four are bound
        // as NULL, and the reader later turns that pattern back into a null snapshot.
        final ResourcePackageSnapShot _tmp = value.getPackageSnapshot();
        if (_tmp != null) {
          if (_tmp.getId() == null) {
            statement.bindNull(12);
          } else {
            statement.bindString(12, _tmp.getId());
          }
          if (_tmp.getResource() == null) {
            statement.bindNull(13);
          } else {
            statement.bindString(13, _tmp.getResource());
          }
          if (_tmp.getThumbnail() == null) {
            statement.bindNull(14);
          } else {
            statement.bindString(14, _tmp.getThumbnail());
          }
          if (_tmp.getOtherResource() == null) {
            statement.bindNull(15);
          } else {
            statement.bindString(15, _tmp.getOtherResource());
          }
        } else {
          // NULL is bound explicitly because one compiled statement is reused for every entity in
          // a list, and SQLite keeps earlier bindings until they are replaced, so unbound slots
          // could carry the previous item's snapshot values.
          statement.bindNull(12);
          statement.bindNull(13);
          statement.bindNull(14);
          statement.bindNull(15);
        }
      }
    };
    this.__insertionAdapterOfResourceContent = new EntityInsertionAdapter<ResourceContent>(__db) {
      @Override
      public String createQuery() {
        // Eleven columns: five plain fields, then six content_resource_* columns holding the
        // ContentSnapShot flattened into this row.
        return "INSERT OR REPLACE INTO `ResourceContent` (`id`,`businessPackageId`,`deleted`,`sequence`,`contentId`,`content_resource_id`,`content_resource_code`,`content_resource_resource`,`content_resource_thumbnail`,`content_resource_otherResource`,`content_resource_background`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ResourceContent value) {
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getId());
        }
        if (value.getBusinessPackageId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getBusinessPackageId());
        }
        statement.bindLong(3, value.getDeleted());
        statement.bindLong(4, value.getSequence());
        if (value.getContentId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getContentId());
        }
        // Positions 6 to 11 carry the snapshot, and a null snapshot binds all six as NULL. A
        // snapshot whose six fields are all null is stored the same way, so it reads back as null
        // rather than as an empty object.
        final ContentSnapShot _tmp = value.getContentSnapshot();
        if (_tmp != null) {
          if (_tmp.getId() == null) {
            statement.bindNull(6);
          } else {
            statement.bindString(6, _tmp.getId());
          }
          if (_tmp.getCode() == null) {
            statement.bindNull(7);
          } else {
            statement.bindString(7, _tmp.getCode());
          }
          if (_tmp.getResource() == null) {
            statement.bindNull(8);
          } else {
            statement.bindString(8, _tmp.getResource());
          }
          if (_tmp.getThumbnail() == null) {
            statement.bindNull(9);
          } else {
            statement.bindString(9, _tmp.getThumbnail());
          }
          if (_tmp.getOtherResource() == null) {
            statement.bindNull(10);
          } else {
            statement.bindString(10, _tmp.getOtherResource());
          }
          if (_tmp.getBackground() == null) {
            statement.bindNull(11);
          } else {
            statement.bindString(11, _tmp.getBackground());
          }
        } else {
          statement.bindNull(6);
          statement.bindNull(7);
          statement.bindNull(8);
          statement.bindNull(9);
          statement.bindNull(10);
          statement.bindNull(11);
        }
      }
    };
  }

  /**
   * No type converters are needed because every mapped field is a String or an int, bound and read
   * directly.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Passing true runs the callable on the database's transaction dispatcher. The returned Object
   * is Unit on completion, or the suspension marker while the coroutine waits, following the
   * Kotlin suspend calling convention.
   */
  @Override
  public Object insertCategories(final List<BeanCategory> categories,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The explicit transaction makes the whole list atomic. If any row throws,
        // setTransactionSuccessful is skipped and endTransaction in the finally rolls back, so
        // nothing from the list is kept. An empty list commits an empty transaction and changes
        // nothing.
        __db.beginTransaction();
        try {
          // insert walks the list in order, binding and executing the shared statement once per
          // element; if two elements share a key, the later one wins.
          __insertionAdapterOfBeanCategory.insert(categories);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Uses the same atomic, single-transaction pattern as insertCategories, applied to BeanItem rows
   * and their package snapshot columns.
   */
  @Override
  public Object insertItems(final List<BeanItem> items,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // A failure on any item, such as a constraint error other than the key conflict that
          // REPLACE handles, rolls back every item already written in this call.
          __insertionAdapterOfBeanItem.insert(items);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Uses the same transactional pattern for ResourceContent rows; the adapter's bind method
   * flattens each content snapshot into its six columns.
   */
  @Override
  public Object insertContents(final List<ResourceContent> contentList,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfResourceContent.insert(contentList);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Passes false so the read runs outside a transaction, on Room's query dispatcher rather than
   * the transaction one. An empty table yields an empty list, never null.
   */
  @Override
  public Object getCategories(Continuation<? super List<BeanCategory>> continuation) {
    // Rows with deleted equal to 1 are dropped, and values such as 0 or 2 pass; a NULL deleted
    // would also be dropped, because NULL != 1 is not true. Rows that share a sequence come back
    // in no guaranteed order.
    final String _sql = "select * from BeanCategory where deleted != 1 order by sequence asc";
    // Takes a query with zero arguments from Room's pool; it must go back through release, which
    // the finally below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<BeanCategory>>() {
      @Override
      public List<BeanCategory> call() throws Exception {
        // Runs the statement without asking for a copied cursor and with no cancellation signal of
        // its own.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are looked up by name once, before the loop, so the mapping does not depend on
          // the table's column order; if an expected column is missing, it throws before any row
          // is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
          final int _cursorIndexOfDefaultText = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultText");
          // Sizing the list from getCount avoids regrowth, since exactly one object is added per
          // row.
          final List<BeanCategory> _result = new ArrayList<BeanCategory>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final BeanCategory _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final int _tmpDeleted;
            // On Android, getInt returns 0 for a NULL value, so these int fields never fail on
            // NULL; they read as 0.
            _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
            final int _tmpSequence;
            _tmpSequence = _cursor.getInt(_cursorIndexOfSequence);
            final String _tmpDefaultText;
            if (_cursor.isNull(_cursorIndexOfDefaultText)) {
              _tmpDefaultText = null;
            } else {
              _tmpDefaultText = _cursor.getString(_cursorIndexOfDefaultText);
            }
            // Built through the four-argument constructor, in the same id, deleted, sequence,
            // defaultText order that the insert adapter binds.
            _item = new BeanCategory(_tmpId,_tmpDeleted,_tmpSequence,_tmpDefaultText);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor and returning the pooled query both happen even when mapping
          // throws, so a failed read leaks neither.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Returns the non-deleted content with the lowest sequence for a package, or null when no row
   * matches.
   */
  @Override
  public Object getFirstContentByPackage(final String packageId,
      Continuation<? super ResourceContent> continuation) {
    // IS compares NULL-safely, so a null packageId matches rows whose businessPackageId is NULL,
    // where = would match nothing. ORDER BY sequence with limit 1 picks the smallest; for example,
    // rows with sequence 3, 1 and 2 yield the one with 1.
    final String _sql = "select * from ResourceContent where deleted != 1 and businessPackageId is ? order by sequence asc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The argument is bound here on the calling thread, before the callable is scheduled; the
    // pooled statement holds it until release.
    if (packageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ResourceContent>() {
      @Override
      public ResourceContent call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfBusinessPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "businessPackageId");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
          final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
          final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "content_resource_id");
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "content_resource_code");
          final int _cursorIndexOfResource = CursorUtil.getColumnIndexOrThrow(_cursor, "content_resource_resource");
          final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "content_resource_thumbnail");
          final int _cursorIndexOfOtherResource = CursorUtil.getColumnIndexOrThrow(_cursor, "content_resource_otherResource");
          final int _cursorIndexOfBackground = CursorUtil.getColumnIndexOrThrow(_cursor, "content_resource_background");
          final ResourceContent _result;
          // moveToFirst returns false on an empty result, which makes the method return null
          // instead of throwing.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpBusinessPackageId;
            if (_cursor.isNull(_cursorIndexOfBusinessPackageId)) {
              _tmpBusinessPackageId = null;
            } else {
              _tmpBusinessPackageId = _cursor.getString(_cursorIndexOfBusinessPackageId);
            }
            final int _tmpDeleted;
            _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
            final int _tmpSequence;
            _tmpSequence = _cursor.getInt(_cursorIndexOfSequence);
            final String _tmpContentId;
            if (_cursor.isNull(_cursorIndexOfContentId)) {
              _tmpContentId = null;
            } else {
              _tmpContentId = _cursor.getString(_cursorIndexOfContentId);
            }
            // A snapshot is built as soon as any one of its six columns is non-null; for example,
            // only a code being set gives a ContentSnapShot with the other five fields null.
            final ContentSnapShot _tmpContentSnapshot;
            // The embedded snapshot is absent when all of its columns are null
            if (_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfCode) && _cursor.isNull(_cursorIndexOfResource) && _cursor.isNull(_cursorIndexOfThumbnail) && _cursor.isNull(_cursorIndexOfOtherResource) && _cursor.isNull(_cursorIndexOfBackground)) {
              _tmpContentSnapshot = null;
            } else {
              final String _tmpId_1;
              if (_cursor.isNull(_cursorIndexOfId_1)) {
                _tmpId_1 = null;
              } else {
                _tmpId_1 = _cursor.getString(_cursorIndexOfId_1);
              }
              final String _tmpCode;
              if (_cursor.isNull(_cursorIndexOfCode)) {
                _tmpCode = null;
              } else {
                _tmpCode = _cursor.getString(_cursorIndexOfCode);
              }
              final String _tmpResource;
              if (_cursor.isNull(_cursorIndexOfResource)) {
                _tmpResource = null;
              } else {
                _tmpResource = _cursor.getString(_cursorIndexOfResource);
              }
              final String _tmpThumbnail;
              if (_cursor.isNull(_cursorIndexOfThumbnail)) {
                _tmpThumbnail = null;
              } else {
                _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
              }
              final String _tmpOtherResource;
              if (_cursor.isNull(_cursorIndexOfOtherResource)) {
                _tmpOtherResource = null;
              } else {
                _tmpOtherResource = _cursor.getString(_cursorIndexOfOtherResource);
              }
              final String _tmpBackground;
              if (_cursor.isNull(_cursorIndexOfBackground)) {
                _tmpBackground = null;
              } else {
                _tmpBackground = _cursor.getString(_cursorIndexOfBackground);
              }
              _tmpContentSnapshot = new ContentSnapShot(_tmpId_1,_tmpCode,_tmpResource,_tmpThumbnail,_tmpOtherResource,_tmpBackground);
            }
            // Built with the no-argument constructor and setters, unlike BeanCategory. Every
            // column is read before the first setter, so a cursor error cannot hand back a
            // half-filled object.
            _result = new ResourceContent();
            _result.setId(_tmpId);
            _result.setBusinessPackageId(_tmpBusinessPackageId);
            _result.setDeleted(_tmpDeleted);
            _result.setSequence(_tmpSequence);
            _result.setContentId(_tmpContentId);
            _result.setContentSnapshot(_tmpContentSnapshot);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Returns all non-deleted contents for a package in ascending sequence order. It uses the same
   * NULL-safe IS match as getFirstContentByPackage and returns an empty list when nothing matches.
   */
  @Override
  public Object getContentsByPackage(final String packageId,
      Continuation<? super List<ResourceContent>> continuation) {
    final String _sql = "select * from ResourceContent where deleted != 1 and businessPackageId is ? order by sequence asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (packageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ResourceContent>>() {
      @Override
      public List<ResourceContent> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfBusinessPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "businessPackageId");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
          final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
          final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "content_resource_id");
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "content_resource_code");
          final int _cursorIndexOfResource = CursorUtil.getColumnIndexOrThrow(_cursor, "content_resource_resource");
          final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "content_resource_thumbnail");
          final int _cursorIndexOfOtherResource = CursorUtil.getColumnIndexOrThrow(_cursor, "content_resource_otherResource");
          final int _cursorIndexOfBackground = CursorUtil.getColumnIndexOrThrow(_cursor, "content_resource_background");
          // Sized from the row count so that each matching row adds exactly one ResourceContent.
          final List<ResourceContent> _result = new ArrayList<ResourceContent>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ResourceContent _item;
            // Here the object is created first and each field is set right after it is read; the
            // resulting fields match getFirstContentByPackage's mapping one for one.
            _item = new ResourceContent();
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            _item.setId(_tmpId);
            final String _tmpBusinessPackageId;
            if (_cursor.isNull(_cursorIndexOfBusinessPackageId)) {
              _tmpBusinessPackageId = null;
            } else {
              _tmpBusinessPackageId = _cursor.getString(_cursorIndexOfBusinessPackageId);
            }
            _item.setBusinessPackageId(_tmpBusinessPackageId);
            final int _tmpDeleted;
            _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
            _item.setDeleted(_tmpDeleted);
            final int _tmpSequence;
            _tmpSequence = _cursor.getInt(_cursorIndexOfSequence);
            _item.setSequence(_tmpSequence);
            final String _tmpContentId;
            if (_cursor.isNull(_cursorIndexOfContentId)) {
              _tmpContentId = null;
            } else {
              _tmpContentId = _cursor.getString(_cursorIndexOfContentId);
            }
            _item.setContentId(_tmpContentId);
            // The six indexes use the same content_resource_ column names the insert adapter
            // writes, so every snapshot field survives a write and read round trip, except for the
            // all-null case.
            final ContentSnapShot _tmpContentSnapshot;
            // The embedded snapshot is absent when all of its columns are null
            if (_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfCode) && _cursor.isNull(_cursorIndexOfResource) && _cursor.isNull(_cursorIndexOfThumbnail) && _cursor.isNull(_cursorIndexOfOtherResource) && _cursor.isNull(_cursorIndexOfBackground)) {
              _tmpContentSnapshot = null;
            } else {
              final String _tmpId_1;
              if (_cursor.isNull(_cursorIndexOfId_1)) {
                _tmpId_1 = null;
              } else {
                _tmpId_1 = _cursor.getString(_cursorIndexOfId_1);
              }
              final String _tmpCode;
              if (_cursor.isNull(_cursorIndexOfCode)) {
                _tmpCode = null;
              } else {
                _tmpCode = _cursor.getString(_cursorIndexOfCode);
              }
              final String _tmpResource;
              if (_cursor.isNull(_cursorIndexOfResource)) {
                _tmpResource = null;
              } else {
                _tmpResource = _cursor.getString(_cursorIndexOfResource);
              }
              final String _tmpThumbnail;
              if (_cursor.isNull(_cursorIndexOfThumbnail)) {
                _tmpThumbnail = null;
              } else {
                _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
              }
              final String _tmpOtherResource;
              if (_cursor.isNull(_cursorIndexOfOtherResource)) {
                _tmpOtherResource = null;
              } else {
                _tmpOtherResource = _cursor.getString(_cursorIndexOfOtherResource);
              }
              final String _tmpBackground;
              if (_cursor.isNull(_cursorIndexOfBackground)) {
                _tmpBackground = null;
              } else {
                _tmpBackground = _cursor.getString(_cursorIndexOfBackground);
              }
              _tmpContentSnapshot = new ContentSnapShot(_tmpId_1,_tmpCode,_tmpResource,_tmpThumbnail,_tmpOtherResource,_tmpBackground);
            }
            _item.setContentSnapshot(_tmpContentSnapshot);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Returns active items whose categoryIds match the given LIKE pattern, in ascending sequence
   * order.
   */
  @Override
  public Object getItemsByCategory(final String categoryId,
      Continuation<? super List<BeanItem>> continuation) {
    // categoryId is bound unchanged as the LIKE pattern, so any wildcards must come from the
    // caller. For example, '5' matches only a value equal to 5, ignoring ASCII case, while '%5%'
    // matches any value containing 5, such as '1,5,7'. A null pattern makes LIKE yield NULL, so no
    // rows come back. status is 1 also excludes rows whose status is NULL.
    final String _sql = "select * from BeanItem where deleted != 1 and categoryIds like ? and status is 1 order by sequence asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (categoryId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, categoryId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<BeanItem>>() {
      @Override
      public List<BeanItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfDefaultText = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultText");
          final int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "packageId");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfIncludeCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "includeCountry");
          final int _cursorIndexOfExcludeCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "excludeCountry");
          final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
          final int _cursorIndexOfCategoryIds = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryIds");
          final int _cursorIndexOfPackagedes = CursorUtil.getColumnIndexOrThrow(_cursor, "packagedes");
          final int _cursorIndexOfCategoryNames = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryNames");
          final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "package_resource_id");
          final int _cursorIndexOfResource = CursorUtil.getColumnIndexOrThrow(_cursor, "package_resource_resource");
          final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "package_resource_thumbnail");
          final int _cursorIndexOfOtherResource = CursorUtil.getColumnIndexOrThrow(_cursor, "package_resource_otherResource");
          final List<BeanItem> _result = new ArrayList<BeanItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final BeanItem _item;
            // Read before the item is created; the four package_resource_* indexes point at the
            // columns the BeanItem adapter fills from ResourcePackageSnapShot.
            final ResourcePackageSnapShot _tmpPackageSnapshot;
            // The embedded snapshot is absent when all of its columns are null
            if (_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfResource) && _cursor.isNull(_cursorIndexOfThumbnail) && _cursor.isNull(_cursorIndexOfOtherResource)) {
              _tmpPackageSnapshot = null;
            } else {
              final String _tmpId_1;
              if (_cursor.isNull(_cursorIndexOfId_1)) {
                _tmpId_1 = null;
              } else {
                _tmpId_1 = _cursor.getString(_cursorIndexOfId_1);
              }
              final String _tmpResource;
              if (_cursor.isNull(_cursorIndexOfResource)) {
                _tmpResource = null;
              } else {
                _tmpResource = _cursor.getString(_cursorIndexOfResource);
              }
              final String _tmpThumbnail;
              if (_cursor.isNull(_cursorIndexOfThumbnail)) {
                _tmpThumbnail = null;
              } else {
                _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
              }
              final String _tmpOtherResource;
              if (_cursor.isNull(_cursorIndexOfOtherResource)) {
                _tmpOtherResource = null;
              } else {
                _tmpOtherResource = _cursor.getString(_cursorIndexOfOtherResource);
              }
              // Constructor arguments follow the id, resource, thumbnail, otherResource order, the
              // same order as insert positions 12 to 15.
              _tmpPackageSnapshot = new ResourcePackageSnapShot(_tmpId_1,_tmpResource,_tmpThumbnail,_tmpOtherResource);
            }
            _item = new BeanItem();
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            _item.setId(_tmpId);
            final int _tmpDeleted;
            _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
            _item.setDeleted(_tmpDeleted);
            final String _tmpDefaultText;
            if (_cursor.isNull(_cursorIndexOfDefaultText)) {
              _tmpDefaultText = null;
            } else {
              _tmpDefaultText = _cursor.getString(_cursorIndexOfDefaultText);
            }
            _item.setDefaultText(_tmpDefaultText);
            final String _tmpPackageId;
            if (_cursor.isNull(_cursorIndexOfPackageId)) {
              _tmpPackageId = null;
            } else {
              _tmpPackageId = _cursor.getString(_cursorIndexOfPackageId);
            }
            _item.setPackageId(_tmpPackageId);
            final String _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              // status is read as text, matching how the insert adapter binds it with bindString.
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            }
            _item.setStatus(_tmpStatus);
            final String _tmpIncludeCountry;
            if (_cursor.isNull(_cursorIndexOfIncludeCountry)) {
              _tmpIncludeCountry = null;
            } else {
              _tmpIncludeCountry = _cursor.getString(_cursorIndexOfIncludeCountry);
            }
            _item.setIncludeCountry(_tmpIncludeCountry);
            final String _tmpExcludeCountry;
            if (_cursor.isNull(_cursorIndexOfExcludeCountry)) {
              _tmpExcludeCountry = null;
            } else {
              _tmpExcludeCountry = _cursor.getString(_cursorIndexOfExcludeCountry);
            }
            _item.setExcludeCountry(_tmpExcludeCountry);
            final int _tmpSequence;
            _tmpSequence = _cursor.getInt(_cursorIndexOfSequence);
            _item.setSequence(_tmpSequence);
            final String _tmpCategoryIds;
            if (_cursor.isNull(_cursorIndexOfCategoryIds)) {
              _tmpCategoryIds = null;
            } else {
              _tmpCategoryIds = _cursor.getString(_cursorIndexOfCategoryIds);
            }
            _item.setCategoryIds(_tmpCategoryIds);
            final String _tmpPackagedes;
            if (_cursor.isNull(_cursorIndexOfPackagedes)) {
              _tmpPackagedes = null;
            } else {
              _tmpPackagedes = _cursor.getString(_cursorIndexOfPackagedes);
            }
            _item.setPackagedes(_tmpPackagedes);
            final String _tmpCategoryNames;
            if (_cursor.isNull(_cursorIndexOfCategoryNames)) {
              _tmpCategoryNames = null;
            } else {
              _tmpCategoryNames = _cursor.getString(_cursorIndexOfCategoryNames);
            }
            _item.setCategoryNames(_tmpCategoryNames);
            // The snapshot is attached after the plain fields; it is null when the row's four
            // snapshot columns were all NULL.
            _item.setPackageSnapshot(_tmpPackageSnapshot);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the pooled query run even when mapping throws, just
          // as in the other read methods.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}
