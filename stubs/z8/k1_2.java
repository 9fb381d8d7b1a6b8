// Stands in for ExoPlayer 2.13 Player$EventListener$-CC (scrambled): the desugared default bodies, all no-ops.
package z8;

import java.util.List;

public final class k1_2 {
    public static void a(l1_2.a_2 l, l1_2 p, l1_2.b_2 e) {}
    public static void b(l1_2.a_2 l, boolean b) {}
    public static void c(l1_2.a_2 l, boolean b) {}
    public static void d(l1_2.a_2 l, boolean b) {}
    public static void e(l1_2.a_2 l, boolean b) {}
    public static void f(l1_2.a_2 l, boolean b) {}
    public static void g(l1_2.a_2 l, x0_2 m, int r) {}
    public static void h(l1_2.a_2 l, boolean b, int r) {}
    public static void i(l1_2.a_2 l, i1_2 p) {}
    public static void k(l1_2.a_2 l, int i) {}
    public static void m(l1_2.a_2 l, boolean b, int r) {}
    public static void n(l1_2.a_2 l, int i) {}
    public static void o(l1_2.a_2 l, int i) {}
    public static void p(l1_2.a_2 l) {}
    public static void q(l1_2.a_2 l, boolean b) {}
    public static void r(l1_2.a_2 l, List m) {}
    public static void s(l1_2.a_2 l, y1_2 t, int r) {}
    public static void t(l1_2.a_2 l, y1_2 t, Object m, int r) {}
}
