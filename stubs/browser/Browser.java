// Stand-in for the web browser with the Java Plug-in that hosts an applet: params come as name=value, a shown
// javascript:NAME() is the page's line NAME(), and each line of input calls the applet's method of that name.
package browser;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class Browser
{
    static
    {
        URL.setURLStreamHandlerFactory(protocol -> "javascript".equals(protocol) ? new URLStreamHandler()
        {
            @Override
            protected URLConnection openConnection(URL url)
            {
                return null;
            }
        } : null);
    }

    private final Applet applet;

    public Browser(Applet applet, Consumer<String> page, String... params)
    {
        Map<String, String> values=new HashMap<>();
        for (String param : params)
            values.put(param.split("=")[0], param.split("=", 2)[1]);

        this.applet=applet;
        applet.setStub((AppletStub)Proxy.newProxyInstance(Browser.class.getClassLoader(), new Class<?>[] {AppletStub.class, AppletContext.class}, (proxy, method, args) ->
        {
            switch (method.getName())
            {
                case "getParameter":
                    return values.get(args[0]);
                case "getAppletContext":
                    return proxy;
                case "showDocument":
                    // Unlike a browser, nothing runs the javascript: URL; only its path goes to
                    // page.
                    page.accept(((URL)args[0]).getPath());
                    return null;
                default:
                    // Unlike a browser, getDocumentBase and getCodeBase give null here rather than
                    // the page's and applet's URLs.
                    return method.getReturnType()==boolean.class ? true : null;
            }
        }));
        applet.init();
        applet.start();
    }

    public void close()
    {
        applet.stop();
        applet.destroy();
    }

    public static void main(String[] args) throws Exception
    {
        Applet applet=(Applet)Class.forName(args[0]).newInstance();
        Browser browser=new Browser(applet, System.out::println, Arrays.copyOfRange(args, 1, args.length));
        BufferedReader in=new BufferedReader(new InputStreamReader(System.in));

        for (String line; (line=in.readLine())!=null; )
        {
            try
            {
                Method method=applet.getClass().getMethod(line.trim());
                Object result=method.invoke(applet);
                if (method.getReturnType()!=void.class)
                    System.out.println(result);
            }
            catch (Exception ex)
            {
                System.out.println(ex);
            }
        }
        browser.close();
    }
}
