/*
 * Sits between MethodInvokeProcessor and ViewProcessor in chain.js and wraps the return value of
 * a @ViReturn action into the program's JSON result.
 */
package io.v.nutz.annontation;

import org.nutz.lang.util.NutMap;
import org.nutz.mvc.ActionContext;
import org.nutz.mvc.ActionInfo;
import org.nutz.mvc.NutConfig;
import org.nutz.mvc.impl.processor.AbstractProcessor;

public class ViReturnProcessor extends AbstractProcessor {
    private boolean viReturn;

    @Override
    public void init(NutConfig config, ActionInfo ai) throws Throwable {
        viReturn = ai.getMethod().isAnnotationPresent(ViReturn.class);
    }

    @Override
    public void process(ActionContext ac) throws Throwable {
        if (viReturn) {
            ac.setMethodReturn(NutMap.NEW().setv("code", 0).setv("msg", "success").setv("data", ac.getMethodReturn()));
        }
        doNext(ac);
    }
}
