/*
 * Declares an empty public class with no fields or methods.
 */
package com.belvatia.tupinpin.tupinpin.MyViews;

public class UpdateList{
}
