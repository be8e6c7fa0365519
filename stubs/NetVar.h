/* Stand-in for NI's network variable library and LabVIEW's Shared Variable Engine: see NetVar.c. */
#ifndef NETVAR_H
#define NETVAR_H

int NetVarOpen(const char *path);              /* a handle, or -1 for a bad path */
int NetVarRead(int h, double *values, int n);  /* 1 with the next unread value, else 0 */
void NetVarWrite(int h, const double *values, int n);
void NetVarCloseAll(void);

#endif
