package com.jalrenix.fo4book.api;

import com.jalrenix.fo4book.App;
import com.jalrenix.fo4book.R;

import i.a0;
import i.c0;
import i.u;
import i.x;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import l.s;
import l.x.a.k_2;

public class RetrofitClientFactory {

    public static s createApiClient() {
        s.b_2 builder = new s.b_2();
        builder.b("https://api.nexon.co.kr/fifaonline4/");

        x.b_2 clientBuilder = new x.b_2();
        clientBuilder.e(1, TimeUnit.MINUTES);
        clientBuilder.g(30, TimeUnit.SECONDS);
        clientBuilder.i(15, TimeUnit.SECONDS);
        clientBuilder.a(new u() {
            @Override
            public c0 a(u.a_2 chain) throws IOException {
                a0.a_2 ongoing = chain.request().h();
                ongoing.d("Authorization", App.getAppContext().getString(R.string.nexon_api_key));
                return chain.c(ongoing.b());
            }
        });
        builder.f(clientBuilder.c());
        builder.a(k_2.f());

        return builder.d();
    }

    public static s createStaticClient() {
        s.b_2 builder = new s.b_2();
        builder.b("https://static.api.nexon.co.kr/fifaonline4/");

        x.b_2 clientBuilder = new x.b_2();
        clientBuilder.e(1, TimeUnit.MINUTES);
        clientBuilder.g(30, TimeUnit.SECONDS);
        clientBuilder.i(15, TimeUnit.SECONDS);
        clientBuilder.a(new u() {
            @Override
            public c0 a(u.a_2 chain) throws IOException {
                a0.a_2 ongoing = chain.request().h();
                ongoing.d("Authorization", App.getAppContext().getString(R.string.nexon_api_key));
                return chain.c(ongoing.b());
            }
        });
        builder.f(clientBuilder.c());
        builder.a(k_2.f());

        return builder.d();
    }

    public static s createWebClient() {
        s.b_2 builder = new s.b_2();
        builder.b("http://fifaonline4.nexon.com/");

        x.b_2 clientBuilder = new x.b_2();
        clientBuilder.e(1, TimeUnit.MINUTES);
        clientBuilder.g(30, TimeUnit.SECONDS);
        clientBuilder.i(15, TimeUnit.SECONDS);
        clientBuilder.a(new DelayInterceptor());
        builder.f(clientBuilder.c());
        builder.a(k_2.f());

        return builder.d();
    }

}
