package com.king.world.linkto.sports.bean;

import android.content.Context;
import com.king.world.linkto.sports.db.dao.ProductDialDao;

/**
 * 表盘: one watch face of the dial store (server dial-list {id, name, img, file, fileName}),
 * or one saved in t_dial_downloaded.
 */
public class ProductDial {
    private int id;
    private String name;
    private String img;//预览图地址
    private String file;//下载地址
    private String fileName;//本地文件名
    private boolean downloaded;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    /**
     * True when this dial came from the saved list, or when its download URL is saved for the
     * current user and watch.
     */
    public boolean isDownloaded(Context context) {
        return downloaded || (file != null && new ProductDialDao(context).isExist(file));
    }

    @Override
    public String toString() {
        return "ProductDial{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", img='" + img + '\'' +
                ", file='" + file + '\'' +
                ", fileName='" + fileName + '\'' +
                ", downloaded=" + downloaded +
                '}';
    }
}
