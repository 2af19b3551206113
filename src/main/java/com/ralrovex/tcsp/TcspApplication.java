package com.ralrovex.tcsp;

import android.app.Application;

//应用的application
public class TcspApplication extends Application {

}
