/*
 * Stores byte arrays as objects in an S3-compatible object storage container and reads them back
 * whole, through one static client shared by every call. The first call to uploadFile or getFile
 * finds the client unset and runs initProperies. That method loads the endpoint, credentials and
 * container from a properties resource into the static fields and passes them to createClient.
 * Later calls reuse that client and container.
 */
package com.garrevex.objectstorage;

import com.ibm.cloud.objectstorage.ClientConfiguration;
import com.ibm.cloud.objectstorage.auth.AWSCredentials;
import com.ibm.cloud.objectstorage.auth.AWSStaticCredentialsProvider;
import com.ibm.cloud.objectstorage.auth.BasicAWSCredentials;
import com.ibm.cloud.objectstorage.client.builder.AwsClientBuilder;
import com.ibm.cloud.objectstorage.services.s3.AmazonS3;
import com.ibm.cloud.objectstorage.services.s3.AmazonS3ClientBuilder;
import com.ibm.cloud.objectstorage.services.s3.model.GetObjectRequest;
import com.ibm.cloud.objectstorage.services.s3.model.ObjectMetadata;
import com.ibm.cloud.objectstorage.services.s3.model.PutObjectRequest;
import com.ibm.cloud.objectstorage.services.s3.model.PutObjectResult;
import com.ibm.cloud.objectstorage.services.s3.model.S3Object;
import com.ibm.cloud.objectstorage.services.s3.model.S3ObjectId;
import com.ibm.cloud.objectstorage.services.s3.model.S3ObjectInputStream;
import com.ibm.cloud.objectstorage.util.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.codec.EncoderException;

public class ObjectService {

    public static String url;
    public static String password;
    public static String user;
    public static String container;
    public static int deleteAfterDays;

    /**
     * Shared client, null until initProperies finishes building it; uploadFile and getFile test
     * this to decide whether to initialise.
     */
    private static AmazonS3 _cos;

    /**
     * Uploads each file with its filename as the key in container and returns the ETags in the
     * same order as the input list. An empty list gives an empty result without any request. Two
     * files with the same name go to the same key, so the later one replaces the earlier.
     */
    public static List<String> uploadFile(ObjectStorageFiles files) throws IOException, EncoderException {

        if (_cos == null) {
            initProperies();
        }

        List<String> responses = new ArrayList<String>();

        List<ObjectStorageFile> objectStorageFiles = files.getObjectStorageFiles();

        for (ObjectStorageFile f : objectStorageFiles) {

            InputStream newStream = new ByteArrayInputStream(f.getFileContent());
            ObjectMetadata metadata = new ObjectMetadata();

            // Every uploaded object gets the same user metadata entry, type=ehf, whatever its
            // content.
            Map meta = new HashMap();
            meta.put("type", "ehf");
            metadata.setUserMetadata(meta);
            // The length comes from the byte array, for example 12 for "filecontent1", so the size
            // is sent with the request rather than worked out from the stream.
            metadata.setContentLength(f.getFileContent().length);

            PutObjectRequest req = new PutObjectRequest(container, f.getFilename(), newStream, metadata);

            PutObjectResult putObject = _cos.putObject(req);
            responses.add(putObject.getETag());

        }

        return responses;
    }

    /**
     * Reads the whole object stored under filename in container into memory and returns its bytes.
     */
    public static byte[] getFile(String filename) throws IOException, EncoderException {

        if (_cos == null) {
            initProperies();
        }

        S3ObjectId objectId = new S3ObjectId(container, filename);
        GetObjectRequest request = new GetObjectRequest(objectId);
        S3Object object = _cos.getObject(request);
        S3ObjectInputStream objectContent = object.getObjectContent();
        byte[] bytes = IOUtils.toByteArray(objectContent);

        return bytes;

    }

    public static void initProperies() {
        Properties prop = new Properties();
        OutputStream output = null;

        try {

            // The name is relative, so the file is looked up beside this class in the
            // com/garrevex/objectstorage package.
            try (InputStream input = ObjectService.class.getResourceAsStream("ObjectStorage.properties")) {
                prop.load(input);
            }

            // parseInt throws NumberFormatException when the key is absent or not a number; that
            // is not an IOException, so it reaches the caller.
            deleteAfterDays = Integer.parseInt(prop.getProperty("deleteAfterDays"));

            url = prop.getProperty("baseUrl");
            password = prop.getProperty("password");
            user = prop.getProperty("user");
            container = prop.getProperty("container");

            String location = "no";

            // Reached only after every property is read, so _cos stays null if loading fails part
            // way.
            _cos = createClient(user, password, url, location);

        } catch (IOException io) {
            io.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Builds a client for the endpoint. initProperies passes user as access_key and password as
     * secret_key.
     */
    public static AmazonS3 createClient(String access_key, String secret_key, String endpoint_url, String location) {

        AWSCredentials credentials = new BasicAWSCredentials(access_key, secret_key);
        // Requests time out after 5000 ms, and keep-alive holds idle TCP connections open for
        // reuse.
        ClientConfiguration clientConfig = new ClientConfiguration().withRequestTimeout(5000);
        clientConfig.setUseTcpKeepAlive(true);

        // Path-style access puts the container name in the URL path rather than in the host name,
        // so endpoint_url is used as the host exactly as given.
        AmazonS3 cos = AmazonS3ClientBuilder.standard()
                .withCredentials(new AWSStaticCredentialsProvider(credentials))
                .withEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(endpoint_url, location))
                .withPathStyleAccessEnabled(true)
                .withClientConfiguration(clientConfig)
                .build();
        return cos;
    }

}
