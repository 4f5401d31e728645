package com.brivono.aprotect.model.response;

public class ResLocationTimeLine {
}
