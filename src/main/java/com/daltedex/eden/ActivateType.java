package com.daltedex.eden;

public enum ActivateType {
    NEW, UPGRADE
}
