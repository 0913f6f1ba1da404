/*
 * Serializable profile of a driver. It holds ids and login fields, car number and licence, a push
 * client id, two int counters, a photo string, a free flag, a price kept as text and two int
 * certification states. Its location object is created with the instance, so getLoc is non-null
 * until setLoc replaces it. DriverManager holds one static instance of this class as the
 * process-wide current driver.
 */
package com.dortavel.bean;

import java.io.Serializable;

public class Driver implements Serializable {
    private static final long serialVersionUID = 1L;
    private String Id;
    private String Telephone;
    private String CarNo; // 车牌号
    private String CarLicense;
    private String UserName;
    private String Password;
    private String Name;
    private String ClientID;
    private int WheelNumber; // 轮次
    private int PowerFrom; // 电量
    /**
     * Read and written by both getPhotoStr/setPhotoStr and getPhotoPath/setPhotoPath, so the two
     * pairs always agree.
     */
    private String PhotoStr;
    /**
     * Defaults to false until set.
     */
    private boolean IsFree;
    private String Price;// 获取当前司机价格
    /**
     * Both certification fields are ints with no codes defined here; they are 0 until set.
     */
    private int RealnameAuthen;// 实名认证
    private int LicenseCert; // 从业认证

    /**
     * Pre-filled so callers can write into getLoc() without a null check.
     */
    private Loc loc = new Loc();

    public String getPhotoStr() {
        return PhotoStr;
    }

    public void setPhotoStr(String photoStr) {
        PhotoStr = photoStr;
    }

    public String getCarLicense() {
        return CarLicense;
    }

    public void setCarLicense(String carLicense) {
        CarLicense = carLicense;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getTelephone() {
        return Telephone;
    }

    public void setTelephone(String telephone) {
        Telephone = telephone;
    }

    public Loc getLoc() {
        return loc;
    }

    public void setLoc(Loc loc) {
        this.loc = loc;
    }

    public String getCarNo() {
        return CarNo;
    }

    public void setCarNo(String carNo) {
        CarNo = carNo;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public boolean isIsFree() {
        return IsFree;
    }

    public void setIsFree(boolean isFree) {
        IsFree = isFree;
    }

    public String getClientID() {
        return ClientID;
    }

    public void setClientID(String clientID) {
        ClientID = clientID;
    }

    public int getWheelNumber() {
        return WheelNumber;
    }

    public void setWheelNumber(int wheelNumber) {
        WheelNumber = wheelNumber;
    }

    public int getPowerFrom() {
        return PowerFrom;
    }

    public void setPowerFrom(int powerFrom) {
        PowerFrom = powerFrom;
    }

    /**
     * 获取头像
     * 
     * @return
     */
    public String getPhotoPath() {
        // Returns the same field as getPhotoStr.
        return PhotoStr;
    }

    /**
     * 设置头像
     */
    public void setPhotoPath(String photoPath) {
        // Overwrites PhotoStr, the value that getPhotoStr also returns.
        this.PhotoStr = photoPath;
    }

    /**
     * 设置当前司机价格
     * 
     * @param price
     */
    public void setPrice(String price) {
        // The price is stored as given, with no parsing or format check.
        Price = price;
    }

    /**
     * 获取当前司机价格
     * 
     * @return
     */
    public String getPrice() {
        return Price;
    }

    /**
     * 设置实名认证
     * 
     * @param realnameAuthen
     */
    public void setRealnameAuthen(int realnameAuthen) {
        RealnameAuthen = realnameAuthen;
    }

    /**
     * 获取实名认证
     * 
     * @return
     */
    public int getRealnameAuthen() {
        return RealnameAuthen;
    }

    /**
     * 设置从业认证
     * 
     * @param licenseCert
     */
    public void setLicenseCert(int licenseCert) {
        LicenseCert = licenseCert;
    }

    /**
     * 获取从业认证
     * 
     * @return
     */
    public int getLicenseCert() {
        return LicenseCert;
    }
}
