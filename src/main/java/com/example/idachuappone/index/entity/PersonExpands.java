package com.example.idachuappone.index.entity;

/**
 * 个人中心合作推广: the same shape as a carousel entry (Top): {"img","title","url","uri":{WelcomeUri}}.
 */
public class PersonExpands extends Top {
}
