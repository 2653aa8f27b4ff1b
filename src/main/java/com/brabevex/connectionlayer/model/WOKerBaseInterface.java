/*
 * Named user contract adding a wokbits count, an avatar and first and last names.
 */
package com.brabevex.connectionlayer.model;

import com.brabevex.connectionlayer.core.NamedItem;

public interface WOKerBaseInterface extends NamedItem {

    Integer getWokbits();

    String getAvatar();

    String getFirstName();

    String getLastName();
}
