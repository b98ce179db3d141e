// Stand-in for the HiFlying SmartLink provisioning library (com.example.smartlinklib): a module that answered a SmartLink run.
package com.example.smartlinklib;

public class ModuleInfo {
}
