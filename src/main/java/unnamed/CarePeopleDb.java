package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local copy of the cared-for people (cid, nickname, phone) for the search screen.
 */
public class CarePeopleDb extends SQLiteOpenHelper {
    private static CarePeopleDb mInstance = null;

    public static CarePeopleDb getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new CarePeopleDb(context.getApplicationContext());
        }
        return mInstance;
    }

    private CarePeopleDb(Context context) {
        super(context, "care_people.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE people (_id INTEGER PRIMARY KEY AUTOINCREMENT, cid TEXT UNIQUE, nickname TEXT, phone TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Empties the table before the list is saved again, so people no longer cared for drop out.
     */
    public void prepare() {
        getWritableDatabase().delete("people", null, null);
    }

    public void savePeople(String cid, String nickname, String phone) {
        ContentValues values = new ContentValues();
        values.put("cid", cid);
        values.put("nickname", nickname);
        values.put("phone", phone);
        getWritableDatabase().insertWithOnConflict("people", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Rows (_id, cid, nickname, phone) whose phone or nickname contains text.
     */
    public Cursor query(String text) {
        String like = "%" + text + "%";
        return getReadableDatabase().rawQuery("SELECT _id, cid, nickname, phone FROM people WHERE phone LIKE ? OR nickname LIKE ?", new String[]{like, like});
    }
}
