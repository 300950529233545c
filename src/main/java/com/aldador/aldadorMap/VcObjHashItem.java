package com.aldador.aldadorMap;

import java.io.Serializable;

/** An object hash tree node. */
public class VcObjHashItem implements Serializable {
}
