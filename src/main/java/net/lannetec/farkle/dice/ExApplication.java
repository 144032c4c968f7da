/*
 * Application subclass that adds nothing; all behavior comes from BaseApplication.
 */
package net.lannetec.farkle.dice;

import lib.base.BaseApplication;

public class ExApplication extends BaseApplication
{

}
