// Billing stand-in: the owned items, always none.
package com.dorvinia.photomixer.util;

public class Inventory {
}
