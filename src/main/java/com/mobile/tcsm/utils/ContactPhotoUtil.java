/*
 * Finds a contact's display name or photo from a phone number through the contacts content
 * provider, using only the Context given at construction. getContactName and getContactPhoto
 * reject blank numbers and then branch on the API level. Above 4 they query the
 * com.android.contacts authority: phone_lookup for names, and data/phones followed by the
 * contact's photo row for pictures. Otherwise they use the old Contacts.Phones and Contacts.People
 * tables. Exceptions are printed and give an empty name or a null bitmap.
 */
package com.mobile.tcsm.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Contacts;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/** 
 * 通过手机号码获取联系人的姓名和照片，以及其他信息 
 * 
 */  

public class ContactPhotoUtil {  
  
    /**
     * Context used for every content query made by this instance.
     */
    private Context m_context;  
      
    public ContactPhotoUtil(Context context){  
        this.m_context=context;  
    }  
      
    /** 
     * 根据联系人手机号获取联系人姓名 
     * @param phoneNumber:接收到的号码 
     * @return String 联系人的姓名 
     */  
    public String getContactName(String phoneNumber){  
        String strPerson=""; //联系人姓名 
        // Returns an empty or whitespace-only number as "" without querying.
        if(phoneNumber==null || phoneNumber.trim().equals("")){  
            return strPerson;  
        }  
          
        try {  
            //不同版本的系统，调用不同的API 
            if(getAndroidSDKVersion() > 4){  
                strPerson=getName2(m_context,phoneNumber);  
            }else{  
                strPerson=getName(m_context,phoneNumber);  
            }  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
          
        return strPerson;  
    }  
      
    /** 
     * 根据拨出的号码获取联系人头像 
     * @param phoneNumber:拨出的号码 
     * @return Bitmap 联系人头像 
     */  
    public Bitmap getContactPhoto(String phoneNumber){  
        Bitmap bitmap=null;  
        if(phoneNumber==null || phoneNumber.trim().equals("")){  
            return bitmap;  
        }  
          
        try {  
            //不同版本的系统，调用不同的API 
            if(getAndroidSDKVersion()>4){  
                bitmap=getPhoto2_0(m_context,phoneNumber);  
            }else{  
                bitmap=getPhoto1_5(m_context,phoneNumber);  
            }  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
          
        return bitmap;  
    }  
      
    /** 
     * 获取android SDK API level 
     * @return int 
     */  
    private int getAndroidSDKVersion(){  
        int version = 0;  
        try {  
            // Build.VERSION.SDK holds the API level as a string; if it doesn't parse, 0 is
            // returned, which sends callers down the old-API path.
            version = Integer.valueOf(Build.VERSION.SDK);  
        } catch (NumberFormatException e) {  
        }  
        return version;  
    }  
      
    /** 
     * 根据手机号码获取姓名，android API4及以下 
     * @param ctx 
     * @param number 手机号码 
     * @return String 联系人姓名 
     */  
    public String getName(Context ctx,String number){  
    String nameString ="";  
    String pNum = number;  
      
    // CONTENT_FILTER_URL matches phone rows against the encoded number; only the first row's
    // display_name is used, otherwise "" is returned.
    Uri personUri = Uri.withAppendedPath( Contacts.Phones.CONTENT_FILTER_URL, Uri.encode( pNum ) );   
    Cursor cursor = ctx.getContentResolver().query(  
              personUri,  
              new String[] { "display_name", "number" },  
              null,  
              null,   
              null   
   ); //return Cursor对象  
   if (cursor.moveToFirst()) {  
    nameString=cursor.getString(cursor.getColumnIndex("display_name"));  
   }  
   cursor.close();
     
    return nameString;  
    }  
      
    /** 
     * 根据手机号码获取姓名，android API5及以上 
     * @param ctx 
     * @param number 手机号码 
     * @return String 联系人姓名 
     */  
    public String getName2(Context ctx,String number){  
        String nameString ="";  
          
        Uri uri=Uri.parse("content://com.android.contacts/phone_lookup");  
          
        // The number is URL-encoded and appended to phone_lookup; the first result row's
        // display_name is returned, or "" when nothing matches.
        Uri personUri = Uri.withAppendedPath(uri, Uri.encode(number)); //手机号码 
          
        String[] projection = new String[] { "display_name" };   
          
        //return Cursor对象  
        Cursor cursor = ctx.getContentResolver().query(personUri,projection,null,null,null);   
  
        if (cursor.moveToFirst()) {  
            nameString=cursor.getString(cursor.getColumnIndex("display_name"));  
           }  
        cursor.close();
        return nameString;  
    }  
      
    /** 
     * @param ctx 
     * @param phoneNumber 
     * @return Bitmap 联系人头像 
     */  
    public Bitmap getPhoto2_0(Context ctx,String phoneNumber){  
        ContentResolver resolver = ctx.getContentResolver();   
        Cursor phoneCursor =null;  
        InputStream photoStream =null;  
        Bitmap photo=null;  
          
        Uri phoneUri = Uri.parse("content://com.android.contacts/data/phones");   
        try {  
            // Selects phone data rows whose data1 column, the stored number, equals the given
            // string exactly, so the same number stored in a different format does not match.
            phoneCursor = resolver.query(phoneUri, null, "data1=?", new String[] { phoneNumber }, null);  
            if(phoneCursor.moveToFirst()){  
                // contact_id links the phone row to its contact, whose URI is built next to reach
                // the photo.
                String idString=phoneCursor.getString(phoneCursor.getColumnIndex("contact_id")); //得到联系人ID  
                  
                //获取联系人的Uri,也就是content://com.android.contacts/contacts/idString 
                Uri uri=Uri.parse("content://com.android.contacts/contacts");  
                Uri personUri = ContentUris.withAppendedId(uri,Long.parseLong(idString));  
                photoStream=openContactPhotoInputStream(resolver,personUri);  
                  
                photo = BitmapFactory.decodeStream(photoStream);  
            } 
        } catch (Exception e) {  
            e.printStackTrace();  
        }finally{  
            if(phoneCursor!=null){
                phoneCursor.close();
            }
            try {  
                if(photoStream!=null){  
                    photoStream.close();  
                }  
            } catch (IOException e) {  
                e.printStackTrace();  
            }  
        }  
        return photo;  
    }  
      
    //获取联系人头像的输入流  
    public static InputStream openContactPhotoInputStream(ContentResolver cr,  
                Uri contactUri) {  
        // Appends "photo" to the contact URI, giving .../contacts/<id>/photo, whose row holds the
        // image bytes in the data15 column.
        Uri photoUri = Uri.withAppendedPath(contactUri,  
                "photo");  
        if (photoUri == null) {  
            return null;  
        }  
         InputStream ret = null;  
         Cursor cursor =cr.query(photoUri,  
                new String[] { "data15" },  
                 null, null, null);  
         try{  
            // A null cursor, no row or a null blob all yield null; the returned stream wraps the
            // blob in memory, so it stays usable after the cursor closes.
            if(cursor==null){  
                return null;  
            }  
              
            if(cursor.moveToNext()){  
                byte[] data = cursor.getBlob(0);  
                if (data != null) {  
                     ret = new ByteArrayInputStream(data);  
                 }  
            }  
            return ret;  
        }finally{  
            if(cursor!=null){  
                cursor.close();  
            }  
        }  
    }  
      
    /** 
     * 根据拨出的号码获取联系人头像 
     * @param ctx 
     * @param phoneNumber 电话号码 
     * @return  返回Bitmap类型 
     */  
    public  Bitmap getPhoto1_5(Context ctx,String phoneNumber) {  
        // Old-API path: filter the Phones table by number, take the first row's PERSON_ID, then
        // open that person's photo through Contacts.People.
        Uri uri = Uri.withAppendedPath(Contacts.Phones.CONTENT_FILTER_URL, Uri  
                .encode(phoneNumber));  
        ContentResolver resolver = ctx.getContentResolver();  
        Cursor cursor = null;  
        InputStream cameraStream = null;  
        Bitmap cameraPhoto = null;  
      
        try {  
            cursor = resolver.query(uri, null, null, null, null);  
            if (cursor.moveToFirst()) {  
                String id = cursor.getString(cursor.getColumnIndex(Contacts.Phones.PERSON_ID));  
                  
                Uri uri2 = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, Long  
                        .parseLong(id));  
                  
                cameraStream = Contacts.People.openContactPhotoInputStream(resolver,  
                        uri2);  
               cameraPhoto = BitmapFactory.decodeStream(cameraStream);  
               }  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        finally{  
            if(cursor!=null){
                cursor.close();
            }
            try {  
                if(cameraStream!=null){  
                    cameraStream.close();  
                }  
            } catch (IOException e) {  
                e.printStackTrace();  
            }  
              
        }  
        return cameraPhoto;  
    }  
  
}
