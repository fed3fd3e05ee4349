package com.jalrenix.fo4book.api;

import i.a0;
import i.c0;
import i.u;

import java.io.IOException;

public class DelayInterceptor implements u {
    @Override
    public c0 a(u.a_2 chain) throws IOException {
        a0 request = chain.request();
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return chain.c(request);
    }
}
