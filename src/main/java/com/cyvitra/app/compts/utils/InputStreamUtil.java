/*
 * Reads an input stream to its end into one byte array by copying it through a 4096-byte buffer
 * into a growing in-memory stream.
 */
package com.cyvitra.app.compts.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamUtil { 
	static final int BUFFER_SIZE = 4096;
    
    /** 
     * byte流 转 Java中的byte
     */  
    public static byte[] toByteArray(InputStream in) throws IOException{  
        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();  
        byte[] buff = new byte[BUFFER_SIZE];  
        int rc = 0;  
        // read returns -1 only at end of stream; writing just rc bytes keeps a short read from
        // copying stale buffer bytes. The input stream is not closed here.
        while ((rc = in.read(buff, 0, BUFFER_SIZE)) != -1) {  
            swapStream.write(buff, 0, rc);  
        }  
        byte[] by = swapStream.toByteArray();  
        swapStream.close();
        return by;  
    }  
}
