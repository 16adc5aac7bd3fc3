/*
 * Empty abstract supertype that the course beans in this package extend.
 */
package com.brinovo.smartgate.entity;

public abstract class CourseBaseBean {
}
