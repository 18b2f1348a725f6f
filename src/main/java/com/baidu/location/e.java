/*
 * Declares shared int codes and two String constants for interface e. Fields in an interface are
 * implicitly public static final. Those initialized with literals are compile-time constants that
 * are inlined into the code using them, so changing a value means recompiling that code.
 */
package com.baidu.location;

import android.os.Environment;

/**
 * Location constants - centralized constant definitions.
 */
interface e {

	static final int j_2 = 0;

	static final int S = 1;

	static final int char_ = 2;

	static final int q = 3;

	static final int x = 4;

	/**
	 * Values are not unique: void_ and S both hold 1.
	 */
	static final int void_ = 1;

	static final int X_2 = 11;

	static final int d_3 = 12;

	static final int L_2 = 13;

	static final int e = 14;

	static final int n_2 = 31;

	static final int v_2 = 27;

	static final int M = 12000;

	static final int D_2 = 41;

	static final int b = 43;

	static final int k_2 = 42;

	static final int w = 15;

	static final int R_2 = 21;

	static final int T_2 = 61;

	static final int A_2 = 62;

	static final int y_2 = 63;

	static final int U_2 = 64;

	static final int O = 65;

	static final int t = 28;

	static final int case_ = 25;

	static final int c = 26;

	static final int C = 71;

	static final int E = 81;

	static final int u = 23;

	static final int N = 22;

	static final int g_2 = 24;

	static final int F = 56;

	static final int G_2 = 54;

	static final int H = 301;

	static final int I = 55;

	static final int J = 51;

	static final int l_2 = 52;

	static final int K_2 = 53;

	static final int s_2 = 57;

	static final String o_2 = "baidu_location_service";

	static final int Q_2 = 207;

	static final int m = 110;

	static final int r_2 = 101;

	static final int else_ = 111;

	static final int B_2 = 91;

	static final int long_ = 92;

	static final int W_2 = 205;

	static final int p = 206;

	static final int f_3 = 202;

	static final int z_2 = 201;

	static final int goto_ = 208;

	static final int byte_ = 203;

	static final int h = 204;

	static final int i_2 = 209;

	/**
	 * Evaluates at compile time to 5120.
	 */
	static final int V = 5 * 1024;

	/**
	 * Not a compile-time constant: it is computed once, when e is first initialized, from the
	 * external storage root at that moment plus "/baidu/tempdata".
	 */
	static final String P_2 = Environment
			.getExternalStorageDirectory().getPath() + "/baidu/tempdata";

}
