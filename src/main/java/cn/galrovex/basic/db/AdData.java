/*
 * Empty class with no fields or methods.
 */
package cn.galrovex.basic.db;

public class AdData {
}
