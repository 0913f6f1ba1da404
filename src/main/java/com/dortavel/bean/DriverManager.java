/*
 * Gives access to one process-wide Driver, held in a static field created when the class loads.
 */
package com.dortavel.bean;

public class DriverManager {
    public static Driver driver = new Driver();
    public static DriverManager driverManager;

    /**
     * Synchronized lazy creation; the instance has no state of its own.
     */
    public synchronized static DriverManager getDriverMannger() {
        if (driverManager == null) {
            driverManager = new DriverManager();
        }
        return driverManager;
    }

    public Driver getDriver() {
        // Every instance returns the same static Driver, and because the field is public, any code
        // can replace it.
        return driver;
    }
}
