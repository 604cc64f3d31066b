package com.braravia.web.server;

/**
 * Класс <b>WebServerInfo</b> - репрезентиует данные полученные при запросе  "version" и "filesize"
 * (из запросов checkVersion, getLastFirmware)
 */

public class WebServerInfo {
    //Атрибуты - модель Обсидиана  (Hybrid...)
    private String model;
    //Атрибуды - версия Обсидиана
    private String version;
    //Атрибуты - УРЛ с которого можно скачать файл прошивки
    private String url;

    //Атрибуты - размер файла
    private int filesize;

    /**
     * Constructor  инициализирует аттрибуты переданными значениями
     */
    WebServerInfo(String model, String version, String url, int filesize) {
        // Values are stored as given, with no null or range checks.
        this.model = model;
        this.version = version;
        this.url = url;
        this.filesize = filesize;
    }

    //return filesize
    int getFileSize() {
        // Package-private, so only this package reads the size. It is 0 when the server sent no
        // size or the size was "null".
        return this.filesize;
    }

    //return model
    public String getModel() {
        return this.model;
    }

    //return version
    public String getVersion() {
        return this.version;
    }

    //return url
    public String getUrl() {
        return this.url;
    }


    //set model
    public void setModel(String model) {
        this.model = model;
    }

    //set version
    public void setVersion(String version) { this.version = version; }

    //set url
    public void setUrl(String url) { this.url = url; }

    //set filesize
    public void setFileSize(int filesize) { this.filesize = filesize; }

    @Override
    public String toString() {
        // One tab-separated field per line. Used by the update-list log and toString output.
        return "Model:" + "\t" + this.model + "\n"  + "Version:" + "\t" + this.version + "\n"  + "url:" + "\t"  + this.url + "\n"
                + "filesize:" + "\t" + this.filesize;
    }
}
