/*
 * Calls BluetoothDevice's createBond and removeBond by reflection on the class passed in and
 * returns their Boolean results. logMembers writes the public method and field names of a class to
 * the error log. In the bond methods, exceptions from lookup or invocation reach the caller;
 * logMembers catches them and prints them.
 */
package com.lorletor.user.bluetooth.until;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BluetoothReflectUtil {


    /**
     * 与设备配对
     */
    public static boolean createBond(Class btClass, BluetoothDevice btDevice)
            throws Exception {
        // getMethod finds only public methods, inherited ones included, and throws
        // NoSuchMethodException if none matches. The Boolean result is unboxed, so a null return
        // would throw NullPointerException.
        Method createBondMethod = btClass.getMethod("createBond");
        Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
        return returnValue.booleanValue();
    }


    /**
     * 与设备解除配对
     */
    public static boolean removeBond(Class btClass, BluetoothDevice btDevice)
            throws Exception {
        // Looked up and invoked the same way as createBond.
        Method removeBondMethod = btClass.getMethod("removeBond");
        Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice);
        return returnValue.booleanValue();
    }


    public static void logMembers(Class btClass) {
        // get methods and fields and log them
        try {
            // getMethods and getFields list only public members, inherited ones included.
            Method[] methods = btClass.getMethods();
            for (int i = 0; i < methods.length; i++) {
                Log.e("method name", methods[i].getName());
            }
            Field[] fields = btClass.getFields();
            for (int i = 0; i < fields.length; i++) {
                Log.e("Field name", fields[i].getName());
            }

        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
