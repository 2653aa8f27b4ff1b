/*
 * A WikiUnit that adds no members of its own, so either name can be used for the same contract.
 */
package com.brabevex.connectionlayer.model;

public interface WOKUnit extends WikiUnit {

}
