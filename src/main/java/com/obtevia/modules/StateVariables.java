/*
 * Declares an empty public class with no fields or methods.
 */
package com.obtevia.modules;

public class StateVariables {

}
