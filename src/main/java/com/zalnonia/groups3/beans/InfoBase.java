/*
 * Empty public class with no fields or methods.
 */
package com.zalnonia.groups3.beans;

public class InfoBase{
}
