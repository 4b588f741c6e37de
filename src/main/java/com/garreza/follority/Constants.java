/*
 * Declares an empty final class that has no fields, methods or behavior.
 */
package com.garreza.follority;

public final class Constants {
}
