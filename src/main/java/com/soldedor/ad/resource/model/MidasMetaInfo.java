package com.soldedor.ad.resource.model;

/**
 * What the ad server says about the ad resources it serves, kept in ResourceConfig.
 */
public class MidasMetaInfo {
}
