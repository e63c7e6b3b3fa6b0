package com.fr.web.core.upload;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

/**
 * The files of a multipart (multipart/form-data) request, read from the servlet's parts: the
 * servlet must take multipart requests (a multipart-config in web.xml).
 */
public class SmartUpload {

    private HttpServletRequest request;
    private final SmartFiles files = new SmartFiles();

    /**
     * Must come before upload(), which reads the parts of this request.
     */
    public void initialize(ServletContext context, HttpServletRequest req, HttpServletResponse res) {
        this.request = req;
    }

    /**
     * Reads the parts that are files (have a file name), in their order, into memory.
     */
    public void upload() throws IOException, ServletException {
        // getParts throws ServletException when the request is not multipart/form-data.
        for (Part part : request.getParts()) {
            // Parts with no submitted file name are plain form fields and are skipped.
            if (part.getSubmittedFileName() != null) {
                files.add(new SmartFile(part.getSubmittedFileName(), part.getContentType(), read(part)));
            }
        }
    }

    public SmartFiles getFiles() {
        return files;
    }

    private static byte[] read(Part part) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = part.getInputStream();
        try {
            byte[] buf = new byte[8192];
            // read blocks until it has bytes, so only -1 at the end of the stream stops the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            // Closed in finally so the part's stream is released even when reading fails.
            in.close();
        }
        return out.toByteArray();
    }
}
