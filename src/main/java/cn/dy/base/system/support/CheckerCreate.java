/*
 * Background thread that waits until the container and web context paths are up, then installs a
 * token checker for the current web app that delegates each check to LoginControl.
 */
package cn.dy.base.system.support;

import cn.dy.base.framework.esb.def.IModuleContext;
import cn.dy.base.framework.esb.transport.adapter.CharacterEncodingFilter;
import cn.dy.base.framework.esb.transport.adapter.ICheckToken;

public class CheckerCreate extends Thread {

    LoginControl loginControl;
    IModuleContext context;

    public CheckerCreate(LoginControl loginControl, IModuleContext context) {
        this.loginControl = loginControl;
        this.context = context;
        // The thread starts from the constructor, so both fields must be assigned first, and
        // callers always get a running thread.
        start();
    }

    public void run() {
        try {
            // wait until the container and its web context paths are available
            while (!context.containerStarted())
                Thread.sleep(20);
            String currentWebAppName = (String) context.getContainerContext("webAppName");
            // With a null webAppName the context-path wait is skipped and the checker is
            // registered under a null name.
            while (currentWebAppName != null && CharacterEncodingFilter.getContextPaths().size() <= 0)
                Thread.sleep(20);
            ICheckToken checkToken = new ICheckToken() {

                public boolean check(String url, String token, String webContextPath) {
                    return loginControl.check(url, token, webContextPath);
                }
            };
            // Registration happens once; any exception, including an interrupted sleep, ends the
            // thread silently with no checker set.
            CharacterEncodingFilter.setCheckTokenImp(currentWebAppName, checkToken);
        } catch (Throwable ex) {
        }
    }
}
