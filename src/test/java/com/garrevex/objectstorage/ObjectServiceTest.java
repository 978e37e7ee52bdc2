/*
 * Tests ObjectService end to end against a running S3-compatible endpoint configured by
 * ObjectStorage.properties, covering upload, download, client credentials and the console program.
 * The files helper builds each upload batch. Tests reuse fixed object keys such as up-a.txt in one
 * shared container, so each test uploads what it later reads back.
 */
package com.garrevex.objectstorage;

import com.ibm.cloud.objectstorage.services.s3.model.AmazonS3Exception;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Properties;
import java.util.UUID;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * Runs against the S3Proxy stand-in started by stubs/s3proxy.sh, with the settings of ObjectStorage.properties.
 */
public class ObjectServiceTest {

    /**
     * Arguments alternate filename and content, so files("a", "x", "b", "y") yields two files; an
     * odd count throws at namesAndContents[i + 1].
     */
    private static ObjectStorageFiles files(String... namesAndContents) {
        ObjectStorageFiles fs = new ObjectStorageFiles();
        for (int i = 0; i < namesAndContents.length; i += 2) {
            ObjectStorageFile f = new ObjectStorageFile();
            f.setFilename(namesAndContents[i]);
            f.setFileContent(namesAndContents[i + 1].getBytes());
            fs.getObjectStorageFiles().add(f);
        }
        return fs;
    }

    @Test
    public void uploadReturnsETagsInOrderAndOverwrites() throws Exception {
        // Each expected ETag is the MD5 hex of its body, and the list must follow input order.
        assertEquals(Arrays.asList(DigestUtils.md5Hex("one"), DigestUtils.md5Hex("two"), DigestUtils.md5Hex("three")),
                ObjectService.uploadFile(files("up-a.txt", "one", "up-b.txt", "two", "up-c.txt", "three")));
        // An empty batch must return an empty list rather than fail.
        assertTrue(ObjectService.uploadFile(new ObjectStorageFiles()).isEmpty());

        // Uploading to an existing key must replace its body, which the next line checks.
        ObjectService.uploadFile(files("up-a.txt", "changed"));
        assertEquals("changed", new String(ObjectService.getFile("up-a.txt")));

        Properties prop = new Properties();
        try (InputStream input = ObjectService.class.getResourceAsStream("ObjectStorage.properties")) {
            prop.load(input);
        }
        assertEquals(prop.getProperty("baseUrl"), ObjectService.url);
        assertEquals(prop.getProperty("user"), ObjectService.user);
        assertEquals(prop.getProperty("container"), ObjectService.container);
        assertEquals(Integer.parseInt(prop.getProperty("deleteAfterDays")), ObjectService.deleteAfterDays);
    }

    @Test
    public void getFileReturnsBytesOrThrowsWhenAbsent() throws Exception {
        // Zero, high-bit and CR/LF bytes check that content comes back byte for byte, not altered
        // as text.
        byte[] content = {0, (byte) 0xff, (byte) 0x80, 10, 13, 0};
        ObjectStorageFiles fs = new ObjectStorageFiles();
        ObjectStorageFile f = new ObjectStorageFile();
        f.setFilename("binary.bin");
        f.setFileContent(content);
        fs.getObjectStorageFiles().add(f);
        ObjectService.uploadFile(fs);
        assertArrayEquals(content, ObjectService.getFile("binary.bin"));

        // A random key ensures no earlier run left this object behind, so a 404 is expected.
        String absent = "absent-" + UUID.randomUUID();
        assertEquals(404, assertThrows(AmazonS3Exception.class, () -> ObjectService.getFile(absent)).getStatusCode());
    }

    @Test
    public void createClientTakesAccessKeyThenSecretKey() throws Exception {
        ObjectService.uploadFile(files("client.txt", "x"));
        String user = ObjectService.user;
        String password = ObjectService.password;
        assertTrue(ObjectService.createClient(user, password, ObjectService.url, "no")
                .doesObjectExist(ObjectService.container, "client.txt"));
        // Swapping the arguments gives invalid credentials, and the 403 shows the order is access
        // key then secret key.
        assertEquals(403, assertThrows(AmazonS3Exception.class, () -> ObjectService.createClient(password, user,
                ObjectService.url, "no").listObjects(ObjectService.container)).getStatusCode());
    }

    @Test
    public void programPrintsReceiptsAndContents() {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Standard output is restored in finally so a failing main cannot leave later tests
        // writing into this buffer.
        System.setOut(new PrintStream(captured, true));
        try {
            test.test_2.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String printed = captured.toString();
        // The -1 limit keeps trailing empty pieces, so pieces minus one counts every "Receipt: ",
        // even one at the end.
        assertEquals(2, printed.split("Receipt: ", -1).length - 1);
        assertTrue(printed.contains("Content of file1: filecontent1"));
        assertTrue(printed.contains("Content of file2: filecontent2"));
    }
}
