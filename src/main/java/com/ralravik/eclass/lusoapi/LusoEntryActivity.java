/*
 * Subclasses the LusoPay SDK's entry activity without adding any behaviour.
 */
package com.ralravik.eclass.lusoapi;

import cn.com.xib.mf.lusopay.LusoPayEntryActivity;

public class LusoEntryActivity extends LusoPayEntryActivity {}
