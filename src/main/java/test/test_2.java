/*
 * Runs a manual round trip against the configured storage: uploads two small files, prints the
 * ETag returned for each, then downloads both by name and prints their contents as text.
 */
package test;

import com.garrevex.objectstorage.ObjectService;
import com.garrevex.objectstorage.ObjectStorageFile;
import com.garrevex.objectstorage.ObjectStorageFiles;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.codec.EncoderException;

public class test_2 {
    public static void main(String[] args) {
        try {

            ObjectStorageFiles fs = new ObjectStorageFiles();
            ObjectStorageFile f = new ObjectStorageFile();
            f.setFilename("test1.xml");
            f.setFileContent("filecontent1".getBytes());
            fs.getObjectStorageFiles().add(f);

            ObjectStorageFile f1 = new ObjectStorageFile();
            f1.setFilename("test2.txt");
            f1.setFileContent("filecontent2".getBytes());
            fs.getObjectStorageFiles().add(f1);

            // Upload errors are logged here so the downloads below still run.
            try {
                List<String> uploadFile = ObjectService.uploadFile(fs);
                for (String string : uploadFile) {
                    System.out.println("Receipt: " + string);
                }
            } catch (IOException ex) {
                Logger.getLogger(test_2.class.getName()).log(Level.SEVERE, null, ex);
            } catch (EncoderException ex) {
                Logger.getLogger(test_2.class.getName()).log(Level.SEVERE, null, ex);
            }

            // DOWNLOAD
            byte[] file = ObjectService.getFile("test1.xml");
            // new String uses the platform default charset, the same one getBytes used above, so
            // the text prints as it was written.
            System.out.println("Content of file1: " + new String(file));

            byte[] file1 = ObjectService.getFile("test2.txt");
            System.out.println("Content of file2: " + new String(file1));

        } catch (IOException ex) {
            // Catches failures from the getFile calls; the first failure skips any later download.
            Logger.getLogger(test_2.class.getName()).log(Level.SEVERE, null, ex);
        } catch (EncoderException ex) {
            Logger.getLogger(test_2.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

}
