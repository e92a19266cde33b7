package cn.peldarel.adp.lib.util;

import android.os.Environment;

import cn.peldarel.baobao.config.AppConfig;

import java.io.File;

public class FileUtils {

    /** A file of that name in the app's pictures folder. */
    public static File getFile(String name) {
        return new File(AppConfig.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
    }
}
