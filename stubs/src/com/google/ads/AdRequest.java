// Stand-in for the old Google ads SDK ad request (com.google.ads.AdRequest): carries nothing.
package com.google.ads;

public class AdRequest {
}
