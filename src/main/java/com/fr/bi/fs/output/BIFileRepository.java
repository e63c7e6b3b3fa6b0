package com.fr.bi.fs.output;

import com.fr.general.GeneralContext;

import java.io.File;

/**
 * Where the users' BI reports are kept: each user has a folder of their own under the folder
 * "bi" of the environment.
 */
public class BIFileRepository {

    private static final String BI_FOLDER = "bi";
    /**
     * The only instance; the constructor is private.
     */
    private static final BIFileRepository INSTANCE = new BIFileRepository();

    private BIFileRepository() {
    }

    public static BIFileRepository getInstance() {
        return INSTANCE;
    }

    /**
     * The name of the user's folder: "user3" for user 3.
     */
    public String getBIDirName(long userId) {
        return "user" + userId;
    }

    /**
     * The user's folder in the current environment, made or not.
     */
    public File getBIDirFile(long userId) {
        // Resolves to the environment's path, then bi, then user3 for user 3. The folder is not
        // created here.
        return new File(new File(GeneralContext.getEnvProvider().getPath(), BI_FOLDER), getBIDirName(userId));
    }
}
