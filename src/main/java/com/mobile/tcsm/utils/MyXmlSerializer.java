/*
 * Converts image files to and from Base64 text, and turns table-shaped XML streams into lists of
 * Industry, Hobby or CommonPhoneNo beans. The three static readers share one pull-parser walk. A
 * table start tag opens a fresh bean, and each column tag inside it fills one field chosen by the
 * value of its first attribute. The matching table end tag appends the bean to the list. The image
 * methods are independent of the readers, and saveImage decodes the same Base64 DEFAULT form that
 * readImage produces.
 */
package com.mobile.tcsm.utils;

import android.content.Context;
import android.util.Base64;
import android.util.Xml;

import com.mobile.tcsm.jsonbean.CommonPhoneNo;
import com.mobile.tcsm.jsonbean.Hobby;
import com.mobile.tcsm.jsonbean.Industry;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public   class   MyXmlSerializer   {
	
	public boolean path_exist = true;
	
	public boolean pic_exist = true;
		  
	 /**
	  * Reads the whole file into one array and returns it as Base64 DEFAULT text, which breaks
	  * lines. A missing or unreadable file only prints a stack trace and returns null.
	  */
	 public  String  readImage(String  imagePath){ 
		   
		 BufferedInputStream   bis   =   null;
		   byte[]   bytes   =   null;
		    try {
			   bis=new BufferedInputStream(new FileInputStream(imagePath));
			   // The array is sized from available() on the freshly opened stream and is filled by
			   // one read call.
			   int length = bis.available();
			   bytes = new byte[length];
			   bis.read(bytes);
			
		}  catch (FileNotFoundException e) {
			
		 e.printStackTrace();
		} catch (IOException e) {
			
		 e.printStackTrace();
		}finally{
			try {
				if(bis != null){
					bis.close();
				}
			}catch (FileNotFoundException e) {
			
			 e.printStackTrace();
			}catch (IOException e) {
				
			 e.printStackTrace();
			}
		}
		// bytes stays null when the file could not be opened, so that case returns null.
		if (bytes == null) {
			return null;
		}
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	 }
	 
	 /**
	  * Decodes Base64 text and writes the bytes to fileLocation, replacing any existing file. I/O
	  * errors are only printed, and a File for the path is returned in both cases. Base64.decode
	  * throws IllegalArgumentException on malformed input, which is not caught here.
	  */
	 public File saveImage(String fileLocation, String baseStr){
	    

        DataOutputStream out=null;
        try {
            byte[] buffer = Base64.decode(baseStr, Base64.DEFAULT);
            out = new DataOutputStream(new BufferedOutputStream(new  FileOutputStream(fileLocation)));
            out.write(buffer);

        } catch (IOException e) {
            e.printStackTrace();
        }finally{
              try{
                   if(out!=null){
		                // Closing flushes the buffered stream; without it the decoded bytes could
		                // stay in the buffer and never reach the file.
		                out.close();
		            }
               }catch(IOException e){
            	 e.printStackTrace();
               }
	       }
        return new File(fileLocation);
	 } 
	 
	/**
	 * For example, <table><column name="id">7</column><column name="title">Food</column></table>
	 * yields one Industry with id "7" and title "Food"; only the attribute's value matters, not
	 * its name. IOException from the stream propagates to the caller.
	 */
	public static ArrayList<Industry>  readXml(Context  context ,InputStream xmlPath) throws Throwable {
		
		ArrayList<Industry> channelInfos = new ArrayList<Industry>();
		 Industry channelinfo = null;
		 XmlPullParser xmlParser = Xml.newPullParser();
		 	
		try {			
			
			xmlParser.setInput(xmlPath, "utf-8");
			
		int evtType = xmlParser.getEventType();
		
			while(evtType!=XmlPullParser.END_DOCUMENT){
				
				switch(evtType){
				
				case XmlPullParser.START_TAG:
					
					  String tag = xmlParser.getName();
					  
					  // Tag names match case-insensitively; a second table start before an end tag
					  // replaces the open bean, which is then never added.
					  if(tag.equalsIgnoreCase("table")){
						  
						  channelinfo = new Industry();
						  
					  }else if(channelinfo!=null){
						  
						  if(tag.equalsIgnoreCase("column")){
							   
							  // Each column tag needs at least one attribute. Its first
							  // attribute's value picks the field and is compared
							  // case-sensitively, and an unknown value leaves the column ignored.
							  if(xmlParser.getAttributeValue(0).equals("id")){
								  // nextText returns the column's text and leaves the parser on
								  // its end tag, so the loop's next() moves past it.
								  channelinfo.setId(xmlParser.nextText().trim()); 
							  }else if(xmlParser.getAttributeValue(0).equals("title")){
							      channelinfo.setTitle(xmlParser.nextText().trim()); 
							  }else if(xmlParser.getAttributeValue(0).equals("parent_id")){
								  channelinfo.setParent_id(xmlParser.nextText().trim());
							  }
							 
							
						  }
						  
					  }
					break;			
				
				case XmlPullParser.END_TAG:
					if(xmlParser.getName().equalsIgnoreCase("table")
							&& channelinfo!=null){
						channelInfos.add(channelinfo);
						// Clearing the bean means column tags outside any table are skipped until
						// the next table opens.
						channelinfo = null;
					}					
				  break;
		         default:
		        	
		        	break; 
				
				
				}		
				
				evtType = xmlParser.next();
				
			}      
			
			// The caller's stream is closed here once the whole document has been walked.
			xmlPath.close();
		} catch (XmlPullParserException e) {
		  // A malformed document stops the walk, and the beans completed before the error are
		  // still returned.
		  e.printStackTrace();
		}
		
		     
		return channelInfos;
				
	}
	  
	
	/**
	 * Same walk as readXml, filling Hobby beans: id goes to setId and title goes to setName; other
	 * values are ignored.
	 */
	public static ArrayList<Hobby>  readXmlForHobby(Context  context ,InputStream xmlPath) throws Throwable {
		
		ArrayList<Hobby> channelInfos = new ArrayList<Hobby>();
		 Hobby channelinfo = null;
		 XmlPullParser xmlParser = Xml.newPullParser();
		 	
		try {			
			
			xmlParser.setInput(xmlPath, "utf-8");
			
		int evtType = xmlParser.getEventType();
		
			while(evtType!=XmlPullParser.END_DOCUMENT){
				
				switch(evtType){
				
				case XmlPullParser.START_TAG:
					
					  String tag = xmlParser.getName();
					  
					  if(tag.equalsIgnoreCase("table")){
						  
						  channelinfo = new Hobby();
						  
					  }else if(channelinfo!=null){
						  
						  if(tag.equalsIgnoreCase("column")){
							   
							  if(xmlParser.getAttributeValue(0).equals("id")){
								  channelinfo.setId(xmlParser.nextText().trim()); 
							  }else if(xmlParser.getAttributeValue(0).equals("title")){
							      channelinfo.setName(xmlParser.nextText().trim()); 
							  }
							 
							
						  }
						  
					  }
					break;			
				
				case XmlPullParser.END_TAG:
					if(xmlParser.getName().equalsIgnoreCase("table")
							&& channelinfo!=null){
						channelInfos.add(channelinfo);
						channelinfo = null;
					}					
				  break;
		         default:
		        	
		        	break; 
				
				
				}		
				
				evtType = xmlParser.next();
				
			}      
			
			xmlPath.close();
		} catch (XmlPullParserException e) {
		  e.printStackTrace();
		}

		return channelInfos;
				
	}
		
	/**
	 * Same walk as readXml for CommonPhoneNo beans, mapping the first-attribute values level1,
	 * level2, number, id and fatherid to their setters.
	 */
	public static ArrayList<CommonPhoneNo>  readXmlForCommonPhoneNo(Context  context ,InputStream xmlPath) throws Throwable {
		
		ArrayList<CommonPhoneNo> channelInfos = new ArrayList<CommonPhoneNo>();
		 CommonPhoneNo channelinfo = null;
		 XmlPullParser xmlParser = Xml.newPullParser();
		 	
		try {			
			
			xmlParser.setInput(xmlPath, "utf-8");
			
		int evtType = xmlParser.getEventType();
		
			while(evtType!=XmlPullParser.END_DOCUMENT){
				
				switch(evtType){
				
				case XmlPullParser.START_TAG:
					
					  String tag = xmlParser.getName();
					  
					  if(tag.equalsIgnoreCase("table")){
						  
						  channelinfo = new CommonPhoneNo();
						  
					  }else if(channelinfo!=null){
						  
						  if(tag.equalsIgnoreCase("column")){
							   
							  if(xmlParser.getAttributeValue(0).equals("level1")){
								  channelinfo.setLevel1(xmlParser.nextText().trim()); 
							  }else  if(xmlParser.getAttributeValue(0).equals("level2")){
							    	channelinfo.setLevel2(xmlParser.nextText().trim()); 
							  }
							  else  if(xmlParser.getAttributeValue(0).equals("number")){
							    	channelinfo.setNumber(xmlParser.nextText().trim()); 
							  }
							  else  if(xmlParser.getAttributeValue(0).equals("id")){
							    	channelinfo.setId(xmlParser.nextText().trim()); 
							  }
							  else  if(xmlParser.getAttributeValue(0).equals("fatherid")){
							    	channelinfo.setFatherid(xmlParser.nextText().trim()); 
							  }
						  }						  
					  }					
					break;				
				case XmlPullParser.END_TAG:
					if(xmlParser.getName().equalsIgnoreCase("table")
							&& channelinfo!=null){
						channelInfos.add(channelinfo);
						channelinfo = null;
					}					
				  break;
		         default:		        	
		        	break;
				}		
				evtType = xmlParser.next();				
			}      		
			xmlPath.close();
		} catch (XmlPullParserException e) {
		  e.printStackTrace();
		}		     
		return channelInfos;				
	}
	
}
