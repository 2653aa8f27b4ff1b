/*
 * Serializable extra user data that receives an updated instance of its own type through
 * onExtraUpdated.
 */
package com.brabevex.connectionlayer.model;

import java.io.Serializable;

public interface UserBaseExtra<T extends UserBaseExtra> extends Serializable {

    void onExtraUpdated(T userBase);
}
