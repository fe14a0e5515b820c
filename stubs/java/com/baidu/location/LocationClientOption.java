// Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location), which no registry
// serves: only the setters LocationManager calls, under the names it calls. The stand-in client
// keeps the options but reports its one fix whatever they say.
package com.baidu.location;

public class LocationClientOption {

    int scanSpan;
    boolean a;
    boolean b;
    boolean c;
    boolean d;
    boolean e;
    boolean f;
    boolean g;

    /**
     * Sets the scan span in milliseconds.
     */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void a(boolean value) {
        a = value;
    }

    public void b(boolean value) {
        b = value;
    }

    public void c(boolean value) {
        c = value;
    }

    public void d(boolean value) {
        d = value;
    }

    public void e(boolean value) {
        e = value;
    }

    public void f(boolean value) {
        f = value;
    }

    public void g(boolean value) {
        g = value;
    }
}
