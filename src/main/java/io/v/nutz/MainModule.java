/*
 * The main module that NutFilter loads: it scans io.v.nutz for modules and Ioc beans, renders
 * beetl: views, runs the action chain of chain.js and answers a failing action with HTTP 500.
 */
package io.v.nutz;

import org.beetl.ext.nutz.BeetlViewMaker;
import org.nutz.mvc.annotation.ChainBy;
import org.nutz.mvc.annotation.Fail;
import org.nutz.mvc.annotation.IocBy;
import org.nutz.mvc.annotation.Modules;
import org.nutz.mvc.annotation.SetupBy;
import org.nutz.mvc.annotation.Views;

@Modules(packages = "io.v.nutz")
@IocBy(args = {"*js", "ioc/", "*anno", "io.v.nutz"})
@Views(BeetlViewMaker.class)
@ChainBy(args = "chain.js")
@SetupBy(MainSetup.class)
@Fail("http:500")
public class MainModule {
}
