/*
 * Opens a bundled SQLite region database and answers country, province and city lookups from its
 * cy_country, cy_province and cy_city tables. On first use the database is copied out of the app's
 * raw resources into the app data directory. Each public query gets a context from AppUtils, calls
 * openZoneDatabase, runs one parameterized query and maps each row into a CategoryInfo, Province
 * or LabeledKeyValue. It then closes the cursor and the database in its finally block, so each
 * call opens its own handle. Errors are printed and swallowed, so callers get an empty list or
 * null rather than an exception.
 */
package cc.garbelix.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import cc.garbelix.R;
import cc.garbelix.util.AppUtils;
import cc.garbelix.util.CategoryInfo;
import cc.garbelix.util.LabeledKeyValue;
import cc.garbelix.util.Province;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ZoneDatabase {
    /**
     * PACKAGE_NAME is joined into DATA_DIR, so it decides which directory holds the copied
     * database.
     */
    public final static String PACKAGE_NAME = "cc.garbelix";
    /**
     * Joined under DATA_DIR to form the database path; the temporary copy uses this name with
     * ".tmp" appended.
     */
    public final static String DB_FILE_NAME = "zone.db";
    /**
     * Built by prefixing "/data" to the platform data directory. Where that directory is "/data",
     * this gives "/data/data/cc.garbelix".
     */
    public static final String DATA_DIR = "/data"
            + Environment.getDataDirectory().getAbsolutePath()
            + "/"
            + PACKAGE_NAME;

    /**
     * Set to each handle that openZoneDatabase opens; the query methods close that same handle in
     * their finally blocks.
     */
    private static SQLiteDatabase cachedDatabase;

    /**
     * Returns an open handle to zone.db, first copying the bundled raw resource into place if the
     * file is missing. It returns null when any step throws, after printing the stack trace. An
     * existing file is opened as it is, so a newer bundled resource does not replace a copy
     * already on disk.
     */
    private static SQLiteDatabase openZoneDatabase(Context context) {
        SQLiteDatabase database = null;
        try {
            String dbPath = DATA_DIR + "/" + DB_FILE_NAME;
            File dir = new File(DATA_DIR);
            // mkdir creates only the last path element and its boolean result is not checked. A
            // failure here surfaces later, when the output stream or the open fails.
            if (!dir.exists()) dir.mkdir();

            // 判断数据库文件是否存在，若不存在则执行导入，否则直接打开数据库
            File file = new File(dbPath);
            if (!file.exists()) {
                // The copy goes to a sibling ".tmp" file first and is renamed into place only
                // after the whole resource is written. An interrupted copy therefore never leaves
                // a partial zone.db that the exists() check would later accept.
                File tmpFile = new File(dbPath + ".tmp");
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    is = context.getResources().openRawResource(R.raw.zone); //欲导入的数据库
                    fos = new FileOutputStream(tmpFile);
                    byte[] buffer = new byte[8192];
                    int count = 0;
                    // read returns -1 at end of stream, which ends the loop, and each pass writes
                    // exactly the bytes read. For example, a 20000-byte resource is written as
                    // 8192, 8192 and 3616 bytes.
                    while ((count = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, count);
                    }
                    // Closing before the rename flushes and releases the file; the finally block
                    // closes it again, which a FileOutputStream ignores once it is closed.
                    fos.close();
                    // A failed rename becomes an IOException, so the outer catch returns null
                    // instead of opening a database that was never moved into place.
                    if (!tmpFile.renameTo(file)) {
                        throw new IOException("Could not move " + tmpFile + " to " + file);
                    }
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // After a successful rename the temp file no longer exists. This delete
                    // therefore only removes something when copying or renaming failed, clearing
                    // the leftover partial copy.
                    if (tmpFile.exists()) tmpFile.delete();
                }
            }

            // The null second argument selects the default cursor factory; the handle is both
            // returned and stored in cachedDatabase.
            database = cachedDatabase = SQLiteDatabase.openOrCreateDatabase(dbPath,
                    null);

        } catch (Exception e) {
            // Any failure ends here, including a missing resource or a failed open, and the method
            // returns null. Callers then throw a NullPointerException on rawQuery, which their own
            // catch prints, leaving them with an empty list or null.
            e.printStackTrace();
        }
        return database;
    }

    /**
     * Returns one CategoryInfo per cy_country row, in query order. Fields map id to sortOrder,
     * region_name to name, region_name_en to iconUrl and region_code to description, so readers
     * must use getIconUrl for the English name and getDescription for the code. Gives an empty
     * list when the database cannot be opened or the query fails.
     */
    public static List<CategoryInfo> getAllCountries(){
        SQLiteDatabase database = openZoneDatabase(AppUtils.getInstance().getContext());
        Cursor cursor = null;
        List<CategoryInfo> categoryInfos = new ArrayList<>();

        try {
            cursor = database.rawQuery("select * from cy_country", null);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String regionCode = cursor.getString(cursor.getColumnIndex("region_code"));
                String regionName = cursor.getString(cursor.getColumnIndex("region_name"));
                String regionNameEn = cursor.getString(cursor.getColumnIndex("region_name_en"));
                CategoryInfo category = new CategoryInfo();
                category.setSortOrder(id);
                category.setName(regionName);
                category.setIconUrl(regionNameEn);
                category.setDescription(regionCode);
                categoryInfos.add(category);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // This releases the handle opened at the top of the method, so every call opens the
            // file anew. database is null only when openZoneDatabase failed.
            if (database != null) database.close();
        }

        return categoryInfos;
    }

    /**
     * Matches name against either the native or the English column, so both spellings find the
     * same country. The loop overwrites category on each row, so with several matches the last row
     * returned wins. With no match, or on any error, the result is null. Fields are mapped as in
     * getAllCountries.
     */
    public static CategoryInfo getCountryByName(String name){
        SQLiteDatabase database = openZoneDatabase(AppUtils.getInstance().getContext());
        Cursor cursor = null;
        CategoryInfo category = null;

        try {
            // The name is bound twice, once for each placeholder, rather than spliced into the SQL
            // text.
            cursor = database.rawQuery("select * from cy_country where region_name = ? or region_name_en = ?", new String[] {name,name});
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String regionCode = cursor.getString(cursor.getColumnIndex("region_code"));
                String regionName = cursor.getString(cursor.getColumnIndex("region_name"));
                String regionNameEn = cursor.getString(cursor.getColumnIndex("region_name_en"));
                category = new CategoryInfo();
                category.setSortOrder(id);
                category.setName(regionName);
                category.setIconUrl(regionNameEn);
                category.setDescription(regionCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (database != null) database.close();
        }

        return category;
    }

    /**
     * Finds a country by exact match on region_code. Returns null when no row matches or an error
     * occurs, and the last row if several share the code. Result fields follow the getAllCountries
     * mapping.
     */
    public static CategoryInfo getCountryByCode(String code){
        SQLiteDatabase database = openZoneDatabase(AppUtils.getInstance().getContext());
        Cursor cursor = null;
        CategoryInfo category = null;

        try {
            cursor = database.rawQuery("select * from cy_country where region_code = ?", new String[] {code});
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String regionCode = cursor.getString(cursor.getColumnIndex("region_code"));
                String regionName = cursor.getString(cursor.getColumnIndex("region_name"));
                String regionNameEn = cursor.getString(cursor.getColumnIndex("region_name_en"));
                category = new CategoryInfo();
                category.setSortOrder(id);
                category.setName(regionName);
                category.setIconUrl(regionNameEn);
                category.setDescription(regionCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (database != null) database.close();
        }

        return category;
    }

    /**
     * Province rows map id to id, region_name to name, region_name_en to code and region_code to
     * shortName, so getCode yields the English name rather than region_code. Like the country
     * lookup, it accepts either name column and returns the last matching row. It returns null
     * when nothing matches or the query fails.
     */
    public static Province getProvinceByName(String name){
        SQLiteDatabase database = openZoneDatabase(AppUtils.getInstance().getContext());
        Cursor cursor = null;
        Province category = null;

        try {
            cursor = database.rawQuery("select * from cy_province where region_name = ? or region_name_en = ?", new String[] {name,name});
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String regionCode = cursor.getString(cursor.getColumnIndex("region_code"));
                String regionName = cursor.getString(cursor.getColumnIndex("region_name"));
                String regionNameEn = cursor.getString(cursor.getColumnIndex("region_name_en"));
                category = new Province();
                category.setId(id);
                category.setName(regionName);
                category.setCode(regionNameEn);
                category.setShortName(regionCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (database != null) database.close();
        }

        return category;
    }

    /**
     * Looks up a province by exact region_code, using the same field mapping as getProvinceByName.
     * The matched code comes back in shortName; the result is null on no match or error.
     */
    public static Province getProvinceByCode(String code){
        SQLiteDatabase database = openZoneDatabase(AppUtils.getInstance().getContext());
        Cursor cursor = null;
        Province category = null;

        try {
            cursor = database.rawQuery("select * from cy_province where region_code = ?", new String[] {code});
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String regionCode = cursor.getString(cursor.getColumnIndex("region_code"));
                String regionName = cursor.getString(cursor.getColumnIndex("region_name"));
                String regionNameEn = cursor.getString(cursor.getColumnIndex("region_name_en"));
                category = new Province();
                category.setId(id);
                category.setName(regionName);
                category.setCode(regionNameEn);
                category.setShortName(regionCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (database != null) database.close();
        }

        return category;
    }

    /**
     * Cities map to LabeledKeyValue with the key from region_name, the value from region_name_en
     * and the label from region_code. Either name column matches and the last matching row wins.
     * Null means no match or a failure.
     */
    public static LabeledKeyValue getCityByName(String name){
        SQLiteDatabase database = openZoneDatabase(AppUtils.getInstance().getContext());
        Cursor cursor = null;
        LabeledKeyValue category = null;

        try {
            cursor = database.rawQuery("select * from cy_city where region_name = ? or region_name_en = ?", new String[] {name,name});
            while (cursor.moveToNext()) {
                String regionCode = cursor.getString(cursor.getColumnIndex("region_code"));
                String regionName = cursor.getString(cursor.getColumnIndex("region_name"));
                String regionNameEn = cursor.getString(cursor.getColumnIndex("region_name_en"));
                category = new LabeledKeyValue();
                category.setKey(regionName);
                category.setValue(regionNameEn);
                category.setLabel(regionCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (database != null) database.close();
        }

        return category;
    }

    /**
     * Looks up a city by exact region_code in cy_city, with the same mapping as getCityByName, so
     * the matched code comes back in the label. Null on no match or error.
     */
    public static LabeledKeyValue getCityByCode(String code){
        SQLiteDatabase database = openZoneDatabase(AppUtils.getInstance().getContext());
        Cursor cursor = null;
        LabeledKeyValue category = null;

        try {
            cursor = database.rawQuery("select * from cy_city where region_code = ?", new String[] {code});
            while (cursor.moveToNext()) {
                String regionCode = cursor.getString(cursor.getColumnIndex("region_code"));
                String regionName = cursor.getString(cursor.getColumnIndex("region_name"));
                String regionNameEn = cursor.getString(cursor.getColumnIndex("region_name_en"));
                category = new LabeledKeyValue();
                category.setKey(regionName);
                category.setValue(regionNameEn);
                category.setLabel(regionCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (database != null) database.close();
        }

        return category;
    }

    /**
     * Lists the cy_province rows whose countryid equals the given id, mapped as in
     * getProvinceByName. The id is bound as its decimal string, so 3 is passed as "3". An unknown
     * id or any error gives an empty list, not null.
     */
    public static List<Province> getProvincesByCountryId(int countryId){
        SQLiteDatabase database = openZoneDatabase(AppUtils.getInstance().getContext());
        Cursor cursor = null;
        List<Province> categoryInfos = new ArrayList<>();

        try {
            cursor = database.rawQuery("select * from cy_province where countryid = ?", new String[] {String.valueOf(countryId)});
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String regionCode = cursor.getString(cursor.getColumnIndex("region_code"));
                String regionName = cursor.getString(cursor.getColumnIndex("region_name"));
                String regionNameEn = cursor.getString(cursor.getColumnIndex("region_name_en"));
                Province category = new Province();
                category.setId(id);
                category.setName(regionName);
                category.setCode(regionNameEn);
                category.setShortName(regionCode);
                categoryInfos.add(category);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (database != null) database.close();
        }

        return categoryInfos;
    }

    /**
     * Lists the cy_city rows whose provinceid equals the given id, in query order, mapped as in
     * getCityByName. The id is bound as its decimal string. No match or any failure yields an
     * empty list.
     */
    public static List<LabeledKeyValue> getCitiesByProvinceId(int provinceId){
        SQLiteDatabase database = openZoneDatabase(AppUtils.getInstance().getContext());
        Cursor cursor = null;
        List<LabeledKeyValue> categoryInfos = new ArrayList<>();

        try {
            cursor = database.rawQuery("select * from cy_city where provinceid = ?", new String[] {String.valueOf(provinceId)});
            while (cursor.moveToNext()) {
                cursor.getInt(cursor.getColumnIndex("id"));
                String regionCode = cursor.getString(cursor.getColumnIndex("region_code"));
                String regionName = cursor.getString(cursor.getColumnIndex("region_name"));
                String regionNameEn = cursor.getString(cursor.getColumnIndex("region_name_en"));
                LabeledKeyValue category = new LabeledKeyValue();
                category.setKey(regionName);
                category.setValue(regionNameEn);
                category.setLabel(regionCode);
                categoryInfos.add(category);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (database != null) database.close();
        }

        return categoryInfos;
    }
}
