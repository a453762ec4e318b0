package com.sysavio.convert_rewards.api;

import a.aa;
import a.ac;

import c.b.d;
import c.b.e;
import c.b.j;
import c.b.l;
import c.b.o;
import c.b.r;
import c.b.x;

import java.util.HashMap;

public interface ApiService {

    // multipart POST to the given URL with headers and request body parts
    @o
    @l
    c.b_2<ac> postMultipart(@x String reqUrl,
                                              @j HashMap<String, String> headers,
                                              @r HashMap<String, aa> formParams);

    // form-encoded POST to the given URL with headers and form fields
    @o
    @e
    c.b_2<ac> postForm(@x String reqUrl,
                                         @j HashMap<String, String> headers,
                                         @d HashMap<String, String> formParams);
}
