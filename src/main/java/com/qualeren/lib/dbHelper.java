/*
 * Manages a single SQLite table of auto-numbered rows that each hold one text column, with query,
 * insert, update and delete by id. It also keeps a '|'-separated string buffer in temp: addStr
 * appends to it, the cutLineFromContent methods consume it from the front, and insert(int) stores
 * the whole buffer as one row, caches it in data and empties it.
 */
package com.qualeren.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class dbHelper extends SQLiteOpenHelper  {
	/**
	 * Raising this value makes onUpgrade drop the table, so all stored rows are lost.
	 */
	private final static int DATABASE_VERSION = 1;
	private final static String DATABASE_NAME = "sec_db";
	private final static String TABLE_NAME = "sec_pwd";
	public final static String FIELD_TITLE =  "Devel_Title";
	public final static String FIELD_ID = BaseColumns._ID; 
	/**
	 * A separator follows every addStr segment, so a built buffer always ends with '|'.
	 */
	public final static char STR = '|';//用于构造字符串

	public dbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}
	/**
	 * Shared buffer written by addStr and insert(int) and consumed by the cutLineFromContent
	 * methods.
	 */
	public String temp="";
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Builds "Create table sec_pwd(_id integer primary key autoincrement,Devel_Title text );".
		String sql="Create table " 
			+ TABLE_NAME 
			+ "(" 
			+ FIELD_ID
			+ " integer primary key autoincrement,"
			+ FIELD_TITLE 
			+ " text );";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrades discard every row and recreate an empty table.
		String sql=" DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(sql);
		this.onCreate(db);
	}
	//一次楚查询出数据库的所有记录  
	public Cursor select(){  
	    SQLiteDatabase db=this.getReadableDatabase();  
	    // All null arguments select every column and row in no set order; the cursor is returned
	    // open, so the caller closes it.
	    Cursor cursor=db.query(TABLE_NAME, null, null, null, null, null, null);  
	    return cursor;  
	}  
	
    //向数据库插入一条记录，返回值为该记录的id  
	public long insert(String Title){  
		SQLiteDatabase db=this.getWritableDatabase();  
		ContentValues cv=new ContentValues();  
		cv.put(FIELD_TITLE, Title);  
		// SQLiteDatabase.insert returns -1 if the row could not be written.
		long row=db.insert(TABLE_NAME, null, cv);  
		return row;  
    }

    public long insert(Boolean Title){  
		SQLiteDatabase db=this.getWritableDatabase();  
		ContentValues cv=new ContentValues();  
		cv.put(FIELD_TITLE, Title);  
		long row=db.insert(TABLE_NAME, null, cv);  
		return row;  
    }
	
	/**
	 * Four slots, so insert(int) and getStr accept only indexes 0 to 3.
	 */
	public String[] data = {"","","",""};
    public long insert(int i){
		SQLiteDatabase db=this.getWritableDatabase();  
		ContentValues cv=new ContentValues();  
		cv.put(FIELD_TITLE, temp);	
		// An index outside 0 to 3 throws here, before temp is cleared or any row is written.
		data[i] = temp;
		temp = "";
		long row=db.insert(TABLE_NAME, null, cv);  
		return row;  
    }

    //根据id从数据库中删除一条记录  
    public void delete(int id){  
        SQLiteDatabase db=this.getWritableDatabase();  
        // The id is bound as a parameter rather than concatenated into the SQL.
        String where=FIELD_ID+"=?";  
        String[] whereValue={Integer.toString(id)};  
        db.delete(TABLE_NAME, where, whereValue);   
    }  

    //根据其ID对应的数据库更新一条记录  
    public void update(int id,String Title){  
        SQLiteDatabase db=this.getWritableDatabase();  
        String where=FIELD_ID+"=?";  
        String[] whereValue={Integer.toString(id)};  
        ContentValues cv=new ContentValues();  
        cv.put(FIELD_TITLE, Title);  
        db.update(TABLE_NAME, cv, where,whereValue);  
 
    }
    
    public void addStr(String str)
    {
        // For example addStr("a") then addStr("b") leaves temp as "a|b|".
        temp = temp + str + STR;
    }
    /**
     * Pops the leading segment and parses it as an int; "12|x|" returns 12 and leaves "x|". The
     * segment is removed before parsing, so an empty or non-numeric segment is still consumed when
     * NumberFormatException is thrown.
     */
    public int cutLineFromContent(boolean tr)
    {
        int nPos = temp.indexOf(STR);
        String temp1 = new String();
        int Result = 0;
        if( nPos == -1 )
        {
            temp1 = temp;
            temp = "";
            Result = Integer.parseInt(temp1);
        }
        else
        {
            temp1 = temp.substring(0, nPos);
            temp = temp.substring(nPos+1);
            Result = Integer.parseInt(temp1);
        }
        return Result;
    }
    /**
     * Pops the leading segment as text: "a|b|" yields "a", then "b", then "" on every later call.
     */
    public String cutLineFromContent( )
    {
        int nPos = temp.indexOf(STR);
        String Result = new String();
        if( nPos == -1 )
        {
            Result = temp;
            temp = "";
        }
        else
        {
            Result = temp.substring(0, nPos);
            temp = temp.substring(nPos+1);        
        }
        return Result;    
    }    
    public String getStr(int i)
    {
        // Stays "" for a slot until insert(int) has filled it.
        return data[i];
    }   
}
