/*
 * getBean returns null for every class name passed in.
 */
package com.ixrelor.imkit.network;

import org.xml.sax.helpers.DefaultHandler;

public class MTBeanFactory extends DefaultHandler {

    public static Object getBean(String clazz) {

        return null;
    }
}
