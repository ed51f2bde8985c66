package com.valrora.activity;

public final class AttrIds {
}
