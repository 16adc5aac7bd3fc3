/*
 * A marker interface with no members; implementing it only makes a class Serializable.
 */
package com.brinovo.smartgate.entity;

import java.io.Serializable;

public interface IEntity extends Serializable{
	
}
