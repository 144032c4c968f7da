// Stand-in for the Yandex AppMetrica SDK's DoNotInline marker, which can't be had here.
package com.yandex.metrica;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface DoNotInline {
}
