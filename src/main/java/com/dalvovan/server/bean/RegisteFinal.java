/*
 * An empty class with no fields or methods, so it supplies only a type name.
 */
package com.dalvovan.server.bean;

public class RegisteFinal {
}
