/*
 * Stores one Java-serialized object per file under a directory, and reads it back or deletes it;
 * all three methods synchronize on the class, so within one process they do not interleave.
 * SaveObject creates missing directories and writes a trailing null after the object, and
 * ReadObject returns null when the directory or file is missing or the object read is null.
 */
package com.welmera.yeexm.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializabelUtil {
	private static String TAG = "SerializabelUtil";

    public  synchronized static void SaveObject(String FilePath,String FileName,Object o) throws Exception {
        File f;
        File dirs = new File(FilePath);
        if(!dirs.exists()){//判断文件目录是否存在
        	dirs.mkdirs();
        }
        f = new File(dirs,FileName);
        if(f.exists()){//判断文件是否存在
        }
        // FileOutputStream truncates an existing file, so each save replaces the earlier content.
        FileOutputStream fileOut = new FileOutputStream(f);
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOut);
        objectOutputStream.writeObject(o);
        // ReadObject stops after the first object, so this trailing null is never read back.
        objectOutputStream.writeObject(null);
        objectOutputStream.flush();
        fileOut.flush();
        objectOutputStream.close();
        fileOut.close();
    }
/**
 * 
 * @param FilePath
 * @param FileName
 * @return 返回获取的对象，如果文件不存在返回null
 * @throws Exception
 */
    public  synchronized static Object ReadObject(String FilePath,String FileName) throws Exception {
    	Object o = null;
        File dirs = new File(FilePath);
        if(!dirs.exists()){//判断文件目录是否存在
        	return null;
        }
        
        File file = new File(dirs,FileName);

        if(!file.exists()){//判断文件是否存在
            return null;
        }
        FileInputStream fileIn = new FileInputStream(file);
        ObjectInputStream objectInputStream = new ObjectInputStream(fileIn);
        // If the stored class no longer matches, for example after a change to serialVersionUID,
        // this throws InvalidClassException or ClassNotFoundException to the caller.
        o = objectInputStream.readObject();
        if(o != null){
            objectInputStream.close();
        	fileIn.close();
        }else{
            objectInputStream.close();
        	fileIn.close();
        	return null;
        }

        return o;
    }
    
    
    /**
     * 删除任务
     * @param FilePath
     * @param FileName
     */
    public synchronized static void deleteObject(String FilePath, String FileName) {
        File f;
        File dirs = new File(FilePath);
        if(!dirs.exists()){//判断文件目录是否存在
        	// Even a delete creates a missing directory; the file then cannot exist, so nothing
        	// more happens.
        	dirs.mkdirs();
        }
        f = new File(dirs,FileName);
        if(f.exists()){//判断文件是否存在
            System.out.println("删除任务");
            f.delete();
        }
    }
    
}
