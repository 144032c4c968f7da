/*
 * Position name to an integer: a chance or a banner gravity code.
 */
package app.ad.module;

import java.util.HashMap;

public class ChanceMap extends HashMap<String , Integer> {
}
